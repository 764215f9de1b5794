package cn.welverex.lzm.common.util

/**
 * 图片地址串转列表
 *
 * Photos travel as one comma-joined string (the uploaders join with ","). Each part is trimmed
 * and blank parts are dropped, so null, "" and "a,,b" give [], [] and [a, b]; order is kept.
 */
fun String?.toPhotoList(): List<String> {
    val photos = this ?: return emptyList()
    return photos.split(",").map { it.trim() }.filter { it.isNotEmpty() }
}

/**
 * Same as [String.toPhotoList], for callers that pass the string as an argument.
 */
@JvmName("photoListOf")
fun toPhotoList(photos: String?): List<String> = photos.toPhotoList()
