/*
 * Holds a no-argument callback whose body does nothing when invoked.
 */
package cn.welverex.sbp.utils

val ClearEditTextFocusAction = {
}
