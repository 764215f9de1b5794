/*
 * Declares an empty class with no members.
 */
package cn.welverex.sbp.adapter

class CheckBaseAdapterKt {
}
