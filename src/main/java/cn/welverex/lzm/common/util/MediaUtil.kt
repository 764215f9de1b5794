package cn.welverex.lzm.common.util

import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever

/**
 * What a picture or video file holds: a picture's size and type, a video's length and size.
 */
object MediaUtil {

    /** Decodes only the bounds: outWidth, outHeight and outMimeType, all unset if not a picture. */
    fun getPictureOptions(path: String?): BitmapFactory.Options = BitmapFactory.Options().apply {
        inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, this)
    }

    fun getVideoInfo(path: String?): VideoInfo {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            fun read(key: Int) = retriever.extractMetadata(key)?.toLongOrNull() ?: 0L
            val rotated = read(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION) % 180 != 0L
            val width = read(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).toInt()
            val height = read(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).toInt()
            VideoInfo(
                read(MediaMetadataRetriever.METADATA_KEY_DURATION),
                if (rotated) height else width,
                if (rotated) width else height
            )
        } catch (e: Exception) {
            VideoInfo(0, 0, 0)
        } finally {
            retriever.release()
        }
    }
}
