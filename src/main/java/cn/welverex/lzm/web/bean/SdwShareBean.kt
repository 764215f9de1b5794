/*
 * Share data; desc and title are var so showShareDialog can write defaults into them.
 */
package cn.welverex.lzm.web.bean

data class SdwShareBean(
    var desc: String?,
    val imgUrl: String,
    val link: String,
    val shareflag: Boolean,
    var title: String?
)
