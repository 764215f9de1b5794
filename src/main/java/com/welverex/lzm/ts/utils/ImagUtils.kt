/*
 * Reads a video's first frame through MediaMetadataRetriever and scales it to a thumbnail size;
 * the retriever is always released, even when reading fails.
 */
package com.welverex.lzm.ts.utils

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.provider.MediaStore

/**
 * Image helpers of the form record screens.
 */
object ImagUtils {

    /**
     * The video's first frame, scaled down for MINI_KIND (512 px) or MICRO_KIND (96 px); a remote
     * url is read over the network. Null when no frame can be read.
     */
    fun createVideoThumbnail(url: String?, kind: Int = MediaStore.Images.Thumbnails.MINI_KIND): Bitmap? {
        if (url.isNullOrEmpty()) return null
        val retriever = MediaMetadataRetriever()
        val bitmap = try {
            // A url starting with "http" goes through the headers overload, with an empty header
            // map; anything else is opened as a path.
            if (url.startsWith("http")) retriever.setDataSource(url, HashMap()) else retriever.setDataSource(url)
            retriever.getFrameAtTime(-1)
        } catch (e: Exception) {
            null
        } finally {
            try {
                retriever.release()
            } catch (e: Exception) {
            }
        }
        if (bitmap == null) return null
        return if (kind == MediaStore.Images.Thumbnails.MICRO_KIND) {
            // OPTIONS_RECYCLE_INPUT recycles the full frame once the 96×96 crop is made.
            ThumbnailUtils.extractThumbnail(bitmap, 96, 96, ThumbnailUtils.OPTIONS_RECYCLE_INPUT)
        } else {
            // A 1920×1080 frame gives 512/1920 ≈ 0.267, so 512×288; frames already 512 px or
            // smaller come back unscaled.
            val scale = 512f / maxOf(bitmap.width, bitmap.height)
            if (scale >= 1f) bitmap else Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt(), true)
        }
    }
}
