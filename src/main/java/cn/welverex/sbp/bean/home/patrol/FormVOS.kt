/*
 * Holds one title and value pair, both nullable strings.
 */
package cn.welverex.sbp.bean.home.patrol

data class FormVOS(
    val title: String?,
    val value: String?
)
