/*
 * Downloads an update package. When the system download provider is enabled, it queues a
 * DownloadManager request that writes a fixed-name file into the app's external Downloads folder.
 * It then saves the returned task id under "downloading_id" in SpAccessor. If the provider is
 * disabled or cannot be queried, or building or queuing the request throws, it opens the URL with
 * a view intent instead. Null or empty URLs are ignored.
 */
package cn.welverex.lzm.user.utils

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.text.TextUtils
import android.webkit.MimeTypeMap

import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.util.ResUtil
import cn.welverex.lzm.user.R

import java.io.File

/**
 * 下载
 */
object DownloadUtil {
    /**
     * One fixed name serves both the stale-file delete and the download destination, so each
     * download replaces the previous package.
     */
    private const val DOWNLOAD_PATH = "update.apk"

    /**
     * 下载
     */
    fun download(context: Context, url: String?) {
        // TextUtils.isEmpty is true for both null and "", so either input returns without
        // downloading.
        if (TextUtils.isEmpty(url)) {
            return
        }

        if (isDownloadManagerAvailable(context)) { // 判断DownloadManager是否可用
            // Any exception from building or queuing the request leads to the browser fallback, so
            // the caller never sees a failure. The task id is saved only after the request is
            // queued successfully.
            try {
                val file = File(
                    context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                    DOWNLOAD_PATH
                )
                // The old package is deleted before queuing so the destination path holds only the
                // new download.
                if (file.exists()) {
                    file.delete()
                    println("DownloadUtil.download 文件已存在，删除")
                }
                val downloadManager =
                    context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                val uri = Uri.parse(url)
                //设置下载的任务
                val request = DownloadManager.Request(uri)
                // Wi-Fi or mobile data is allowed, but with roaming turned off below, the download
                // waits while the device is roaming.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
                request.setAllowedOverRoaming(false) //漫游网络是否可以下载
                //限定文件类型
                request.setMimeType(
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        MimeTypeMap.getFileExtensionFromUrl(url)
                    )
                )
                //下载中及完成后显示通知
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                // This is the same directory and name checked above, so the delete and the
                // download target the same file.
                request.setDestinationInExternalFilesDir(
                    context, Environment.DIRECTORY_DOWNLOADS, DOWNLOAD_PATH
                )
                request.setVisibleInDownloadsUi(true)
                request.setTitle(ResUtil.str(R.string.app_name))
                request.setDescription(ResUtil.str(R.string.apk_downloading))
                //将下载请求加入下载队列,加入下载队列后会给该任务返回一个long型的id,通过该id可以取消任务，查询任务等操作
                val refernece = downloadManager.enqueue(request)
                //保存该任务id
                SpAccessor.put("downloading_id", refernece)
            } catch (e: Exception) {
                // Falling back here means a download can reach the browser even when
                // DownloadManager is available.
                userBrowserDownload(context, url)
            }

        } else {
            userBrowserDownload(context, url)
        }
    }

    /**
     * 检查下载管理器对应包是否开启
     */
    fun isDownloadManagerAvailable(context: Context): Boolean {
        try { //判断是否系统禁用了 下载管理器
            // This throws if the download provider package is not installed, and the catch below
            // turns that into false.
            val state = context.packageManager
                .getApplicationEnabledSetting("com.android.providers.downloads")
            // Only these three disabled states count as unavailable; the default and enabled
            // states return true.
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
            ) {
                return false
            }
        } catch (p: Exception) {
            return false
        }

        return true
    }

    /**
     * Hands the URL to whatever app handles a view intent for it, usually a browser. Nothing is
     * recorded in SpAccessor on this path.
     */
    private fun userBrowserDownload(context: Context, url: String?) {
        try {
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            context.startActivity(intent)
        } catch (e: Exception) {
            // Failures such as no app able to open the URL are only printed, so the download
            // silently does nothing.
            e.printStackTrace()
        }

    }
}
