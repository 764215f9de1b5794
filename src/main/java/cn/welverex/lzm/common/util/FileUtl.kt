package cn.welverex.lzm.common.util

import android.content.Context

/**
 * File helpers: whether an image path is a file on this device, and the app's cache folder.
 */
object FileUtl {

    /** A path on this device (absolute, or a file: URI), as opposed to a URL or a resource name. */
    fun isLocalPath(path: String?): Boolean =
        !path.isNullOrEmpty() && (path.startsWith("/") || path.startsWith("file:"))

    fun getCacheFileDir(context: Context): String = context.cacheDir.absolutePath
}
