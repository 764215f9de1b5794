/*
 * Downloads a URL into one fixed file in the app's external Downloads folder using the system
 * DownloadManager. It records that file's path in SpAccessor. If the download provider is
 * disabled, missing, or any setup step throws, it hands the URL to another app through an
 * ACTION_VIEW intent instead.
 */
package com.welverex.lzm.ts.utils

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.text.TextUtils
import android.webkit.MimeTypeMap
import cn.welverex.lzm.common.data.SpAccessor
import com.orhanobut.logger.Logger
import java.io.File

object DownloadUtil {
    /**
     * This is a single fixed name, so each download replaces the file from the one before.
     */
    private const val DOWNLOAD_PATH = "video.mp4"
    fun download(context: Context, url: String?) {
        // A null or empty URL returns without any download or fallback.
        if (TextUtils.isEmpty(url))
            return
        if (isDownloadManagerAvailable(context)) {
            try {
                val localPath = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), DOWNLOAD_PATH)
                // The old file is removed first so the new download can take the same name that is
                // saved under "path".
                if (localPath.exists()) {
                    localPath.delete()
                    println("DownloadUtil.download 文件已存在，删除")
                }
                val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                val uri = Uri.parse(url)
                val request = DownloadManager.Request(uri)
                request.setAllowedNetworkTypes(
                    DownloadManager.Request.NETWORK_WIFI or
                            DownloadManager.Request.NETWORK_MOBILE
                )
                request.setAllowedOverRoaming(false)
                request.setShowRunningNotification(false)

                // The MIME type comes from the URL's extension, so ".../clip.mp4" gives
                // "video/mp4". An unknown extension gives null.
                val mimeString = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    MimeTypeMap.getFileExtensionFromUrl(url)
                )
                request.setMimeType(mimeString)
                request.setNotificationVisibility(
                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                )


                request.setDestinationInExternalFilesDir(
                    context,
                    Environment.DIRECTORY_DOWNLOADS,
                    DOWNLOAD_PATH
                )
                request.setVisibleInDownloadsUi(true)

                dm.enqueue(request)
                Logger.d("===============path===" + localPath.path)
                Logger.d("===============absolutePath===" + localPath.absolutePath)
                SpAccessor.put("path", localPath.path)
                SpAccessor.put("downloading_id", 100L)
            } catch (ignored: Exception) {
                // This also covers URIs that DownloadManager.Request rejects, such as schemes
                // other than HTTP or HTTPS.
                userBrowserDownload(context, url)
            }

        } else {
            userBrowserDownload(context, url)
        }
    }

    //判断当前下载服务是否可用
    fun isDownloadManagerAvailable(context: Context): Boolean {
        try {
            // A missing package throws here, which makes the method return false.
            val state = context.packageManager.getApplicationEnabledSetting("com.android.providers.downloads")
            // Only the default and enabled states count as available.
            return !(state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED)
        } catch (ignored: Exception) {
        }

        return false
    }

    private fun userBrowserDownload(context: Context, url: String?) {
        val uri = Uri.parse(url)
        context.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }


}
