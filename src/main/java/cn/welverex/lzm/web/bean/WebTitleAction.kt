/*
 * One title-bar action, with its icon given by resource name or URL and optional share text.
 */
package cn.welverex.lzm.web.bean

data class WebTitleAction(
    val action: String? = null,
    val data: String? = null,
    val icon: String? = null,
    val iconUrl: String? = null,
    val shareTitle: String? = null,
    val shareDescription: String? = null,
    val shareImage: String? = null
)
