package cn.welverex.lzm.common.data.bean

/**
 * One picture of a banner as the server sends it; BannerUtil lists the original urls.
 */
data class BannerUrl(
    var originalUrl: String = ""
)
