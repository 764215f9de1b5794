/*
 * Attached by ImageLoadEngine to remote grid requests; on failure it enqueues a second request for
 * the same url and view through Coil's default loader, using VideoFrameUriFetcher.
 */
package cn.welverex.lzm.connector.photo

import android.content.Context
import android.widget.ImageView

import coil.Coil
import coil.fetch.VideoFrameUriFetcher
import coil.request.ImageRequest

class RemotePathFallbackListener(
    private val context: Context,
    private val url: String,
    private val imageView: ImageView
) : ImageRequest.Listener {

    // Retry as a video frame when the image itself can't be decoded
    override fun onError(request: ImageRequest, throwable: Throwable) {
        super.onError(request, throwable)
        // The retry sets no listener, placeholder or size, so a second failure stops here instead
        // of retrying again, and the view keeps whatever that request leaves.
        val videoFrameRequest = ImageRequest.Builder(context)
            .data(url)
            .target(imageView)
            .fetcher(VideoFrameUriFetcher(context))
            .build()
        Coil.imageLoader(videoFrameRequest.context).enqueue(videoFrameRequest)
    }
}
