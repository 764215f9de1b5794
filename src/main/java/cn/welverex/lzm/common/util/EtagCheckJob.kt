/*
 * Sends an uncached HEAD request for an avatar URL and compares the returned ETag with the one
 * stored in SpAccessor under "AVATAR_" plus the path. When they differ, the image is reloaded into
 * the ImageView with Coil, skipping cached reads but still writing to the caches. The constructor
 * starts the work on an IO coroutine and stores its job on the ImageView, so a newer check cancels
 * an older one. The instance also listens for the view's attach state and cancels the job when the
 * view is detached.
 */
package cn.welverex.lzm.common.util

import android.view.View
import android.widget.ImageView
import cn.welverex.lzm.common.R
import cn.welverex.lzm.common.data.SpAccessor
import coil.imageLoader
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.orhanobut.logger.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.CacheControl
import okhttp3.Request

/**
 * 用 HEAD 请求检查头像的 ETag，变化时重新加载头像
 */
internal class EtagCheckJob(val path: String, val imageView: ImageView) : View.OnAttachStateChangeListener {
    init {
        // Stops any check still running for this view before a new one starts.
        imageView.job?.cancel()

        GlobalScope.launch(Dispatchers.IO) {
            try {
                imageView.addOnAttachStateChangeListener(this@EtagCheckJob)
                with(
                    Request.Builder()
                        .url(path)
                        .cacheControl(CacheControl.Builder().noCache().build())
                        .head()
                        .build()
                ) {
                    val response = eTagReqClient.newCall(this).execute()
                    val prevEtag = SpAccessor.getString("AVATAR_$path", "")
                    response.header("ETag")?.let {
                        // A missing ETag header, a 404 response or an unchanged ETag leaves the
                        // current image as it is.
                        if (response.code != 404 && prevEtag != it) {

                            val request = ImageRequest.Builder(imageView.context)
                                .data(path)
                                .target(imageView)
                                .error(R.mipmap.common_default_avatar)
                                .memoryCachePolicy(CachePolicy.WRITE_ONLY)
                                .diskCachePolicy(CachePolicy.WRITE_ONLY)
                                .build()

                            // This is a child of the IO coroutine, so cancelling the stored job
                            // also cancels the load.
                            launch(Dispatchers.Main.immediate) {
                                Logger.i("头像发生变化，重新加载:$path")
                                // The ETag is kept only once its picture has loaded, so a failed
                                // load is tried again on the next check.
                                if (request.context.imageLoader.execute(request) is SuccessResult) SpAccessor.put("AVATAR_$path", it)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                imageView.job?.cancel()
                e.printStackTrace()
            }
        }.also {
            imageView.job = it
        }
    }

    override fun onViewAttachedToWindow(v: View) {}

    override fun onViewDetachedFromWindow(v: View) {
        imageView.job?.cancel()
    }
}
