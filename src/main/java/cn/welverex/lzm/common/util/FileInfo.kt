/*
 * Mutable holder for a file path, its key, an autoKey flag and a resource type.
 */
package cn.welverex.lzm.common.util

data class FileInfo(
    var path: String,
    var fileKey: String,
    var autoKey: Boolean = true,
    var resourcesType: String = ""
)
