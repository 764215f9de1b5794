/*
 * Declares an empty class with no members, fields or behaviour.
 */
package cn.welverex.sbp.dialog

class ChangeGenderDialogKt
