/*
 * Pairs an optional integer code with an optional text description.
 */
package cn.welverex.sbp.bean.home.patrol

data class Bottom(
    val code: Int?,
    val desc: String?
)
