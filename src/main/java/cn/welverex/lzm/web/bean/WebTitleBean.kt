/*
 * Web title-bar state: the title, whether to show a close button, and optional actions.
 */
package cn.welverex.lzm.web.bean

data class WebTitleBean(
    val title: String? = null,
    val showClose:Boolean = false,
    val actions: List<WebTitleAction>? = null
)
