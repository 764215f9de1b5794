package cn.welverex.lzm.connector.webview

/**
 * What a page asks to share to WeChat through the JS bridge (its "params" JSON): link, title,
 * description, preview image, and the WeChat scene (0 chat, 1 moments, 2 favourites).
 */
data class WebShareContent(
    var shareUrl: String? = null,
    var title: String? = null,
    var description: String? = null,
    var thumbUrl: String = "",
    var scene: Int = 0
)
