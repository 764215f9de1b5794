/*
 * Saves a video's first frame as a JPEG on a background thread and hands the file back through a
 * listener posted to the main looper, so callers may touch views in the callback.
 */
package com.welverex.lzm.ts.utils

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Handler
import android.os.Looper

import java.io.File

/**
 * Video helpers of the form's video field.
 */
object MediaUtils {

    interface OnLoadVideoImageListener {
        fun onLoadImage(file: File)
    }

    /**
     * Writes the video's first frame as a JPEG next to the video, on a worker thread, and reports
     * the file on the main thread. Nothing is reported when no frame can be read.
     */
    fun getImageForVideo(path: String, listener: OnLoadVideoImageListener) {
        val main = Handler(Looper.getMainLooper())
        Thread {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(path)
                // return@Thread ends the worker, but the finally block still releases the
                // retriever.
                val frame = retriever.getFrameAtTime(0) ?: return@Thread
                // For "/a/clip.mp4" this is "/a/clip_first.jpg" in the same folder; an existing
                // file of that name is overwritten.
                val file = File(File(path).parentFile, File(path).nameWithoutExtension + "_first.jpg")
                file.outputStream().use { frame.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                main.post { listener.onLoadImage(file) }
            } catch (e: Exception) {
            } finally {
                retriever.release()
            }
        }.start()
    }
}
