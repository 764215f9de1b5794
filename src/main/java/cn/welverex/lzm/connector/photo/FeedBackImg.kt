/*
 * Data class for one photo-list entry, so equality and copy cover all eight fields.
 */
package cn.welverex.lzm.connector.photo

import java.io.Serializable

/**
 * A picture or video in a photo list: its local path and compressed copy, whether it has been
 * uploaded, and for one shown from the server its type and addresses.
 */
data class FeedBackImg(
    var id: Long = 0,
    var imgPath: String = "",
    var compressPath: String = "",
    var isUploaded: Boolean = false,
    var fileType: Int = 0,
    var imgUrl: String? = null,
    var thumbImgUrl: String? = null,
    var original: Boolean = false
) : Serializable {
    /**
     * Builds an entry from a local path alone: id 0, not uploaded, and every other field at its
     * default.
     */
    constructor(imgPath: String) : this(0, imgPath)
}
