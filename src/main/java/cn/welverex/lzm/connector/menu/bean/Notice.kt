/*
 * Pairs a notice's title with its content text.
 */
package cn.welverex.lzm.connector.menu.bean

data class Notice(
        var title: String,
        var content: String
)
