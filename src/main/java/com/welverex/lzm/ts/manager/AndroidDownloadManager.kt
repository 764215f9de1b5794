/*
 * Fetches one url to a file with a plain URL stream on a new thread. It calls the listener's
 * onPrepare at once, then onSuccess with the file path or onFailed with the exception, both posted
 * to the main thread.
 */
package com.welverex.lzm.ts.manager

import android.content.Context
import android.os.Environment
import android.os.Handler
import android.os.Looper

import java.io.File
import java.net.URL

/**
 * Downloads one url into the app's download folder on a worker thread and reports to the listener
 * on the main thread.
 */
class AndroidDownloadManager(private val context: Context?, private val url: String) {

    private var listener: AndroidDownloadManagerListener? = null

    /**
     * Returns this, so setListener and download can be chained.
     */
    fun setListener(listener: AndroidDownloadManagerListener): AndroidDownloadManager {
        this.listener = listener
        return this
    }

    fun download() {
        val main = Handler(Looper.getMainLooper())
        // Runs synchronously on the caller's thread, before the worker starts.
        listener?.onPrepare()
        Thread {
            try {
                val dir = context?.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context?.cacheDir
                // The name is the url's last segment without its query: one ending in "/b.mp4?t=1"
                // gives "b.mp4", and an empty name falls back to "video.mp4". An existing file
                // with that name is overwritten.
                val file = File(dir, url.substringAfterLast('/').substringBefore('?').ifEmpty { "video.mp4" })
                URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                main.post { listener?.onSuccess(file.absolutePath) }
            } catch (e: Exception) {
                // Any failure, whether in network, file or name handling, arrives here as
                // onFailed.
                main.post { listener?.onFailed(e) }
            }
        }.start()
    }
}
