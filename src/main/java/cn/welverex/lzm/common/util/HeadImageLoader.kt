/*
 * Shows avatar images in an ImageView in one of two ways: through a Coil request, or by comparing
 * the Last-Modified header of the cached copy with the server's copy via OkHttp. loadHeadImg hands
 * the path to Coil and, when online, creates an EtagCheckJob with it. loadHead runs loadHeadBitmap
 * on the IO dispatcher. That function makes a cache-only GET and a HEAD request, then either
 * decodes the cached body or fetches the image again, passing the response to setHeadBitmap. await
 * turns an enqueued OkHttp call into a suspend call, so each request suspends instead of blocking
 * a thread.
 */
package cn.welverex.lzm.common.util

import android.content.Context
import android.graphics.BitmapFactory
import android.widget.ImageView
import androidx.annotation.DrawableRes
import cn.welverex.lzm.common.R
import coil.ImageLoader
import coil.load
import coil.request.ImageRequest
import coil.util.CoilUtils
import com.orhanobut.logger.Logger
import java.io.File
import java.io.IOException
import java.time.Duration
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.CacheControl
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

internal val eTagReqClient = OkHttpClient.Builder()
    .connectTimeout(2, TimeUnit.SECONDS)
    .build()

/**
 * Keeps a Job on the view under the R.id.job_key tag. Reading yields null when the tag is absent
 * or holds anything other than a Job.
 */
var ImageView.job: Job?
    get() = getTag(R.id.job_key) as? Job
    set(value) {
        setTag(R.id.job_key, value)
    }

fun ImageView.loadHeadImg(
    path: String?, imageLoader: ImageLoader = UiUtils.coilLoader,
    @DrawableRes errorRes: Int = R.mipmap.common_default_avatar,
    builder: ImageRequest.Builder.() -> Unit = {}
) {
    val placeholder_banner = R.mipmap.placeholder_banner
    // A null or empty path shows the banner placeholder rather than errorRes, and any exception
    // from setting it is ignored.
    if (path.isNullOrEmpty()) {
        try {
            setImageResource(placeholder_banner)
        } catch (e: Exception) {
        }
    } else if (FileUtl.isLocalPath(path)) {
        load(File(path), imageLoader) {
            // The caller's builder runs first, so the error and placeholder set after it replace
            // any that it configured.
            builder()
            error(errorRes)
            placeholder(errorRes)
        }
    } else {
        load(path, imageLoader) {
            builder()
            error(errorRes)
            placeholder(errorRes)
        }
    }

    // Only null is excluded here, so local files and empty paths also start the check.
    if (path != null && AppUtils.isNetworkConnected()) {
        EtagCheckJob(path, this)
    }
}

/**
 * Loads the head image, reusing the cached copy while its Last-Modified header
 * matches the one reported by the server, otherwise downloading it again.
 */
fun ImageView.loadHead(context: Context, url: String, @DrawableRes placeholder: Int? = null, @DrawableRes error: Int? = null) {
    // The launched job is neither stored in the view's job property nor tied to a lifecycle.
    GlobalScope.launch(Dispatchers.IO) {
        this@loadHead.loadHeadBitmap(context, url, placeholder, error)
    }
}

private suspend fun ImageView.loadHeadBitmap(context: Context, url: String, @DrawableRes placeholder: Int? = null, @DrawableRes error: Int? = null) {
    try {
        // A new client is built for each call, using Coil's default disk cache for this context,
        // so it can find images Coil stored there.
        val cacheClient = OkHttpClient.Builder()
            .cache(CoilUtils.createDefaultCache(context))
            .connectTimeout(Duration.ofSeconds(2))
            .build()
        var res: Response? = null
        var lastModified1 = ""
        try {
            // Served from the local cache only.
            val request = Request.Builder()
                .url(url)
                .cacheControl(CacheControl.Builder().onlyIfCached().build())
                .get()
                .build()
            // With nothing cached, OkHttp answers an onlyIfCached request with an unsuccessful
            // 504. await turns that into an exception, which leaves res null.
            res = cacheClient.newCall(request).await()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        lastModified1 = res?.header("Last-Modified") ?: ""

        var lastModified2: String? = ""
        try {
            // Headers only, fetched from the server bypassing the cache.
            val request = Request.Builder()
                .url(url)
                .cacheControl(CacheControl.Builder().noCache().build())
                .head()
                .build()
            val response = cacheClient.newCall(request).await()
            // Headers stay readable after close, so the body is released without being read.
            response.close()
            // header returns null when the server sends none, while a failed call leaves the empty
            // string in place.
            lastModified2 = response.header("Last-Modified")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Logger.d("loadHeadImg netModified=$lastModified2 cacheModified=$lastModified1")
        Logger.d("loadHeadImg head picture from net is the same as cache?${lastModified2 == lastModified1}")
        // Reuses the cached copy, when one exists, if the server sent no Last-Modified or the HEAD
        // call failed, or when both values match. An empty cached value never counts as a match,
        // so a stale copy with no header is fetched again.
        if (res != null && (lastModified2.isNullOrEmpty() || lastModified1.isNotEmpty() && lastModified2 == lastModified1)) {
            // Only reached when the cache-only request returned a response.
            setHeadBitmap(res, error)
            return
        } else {
            // For example, a cached value X with a server value Y, or no cached response at all,
            // ends here. The cached body is closed before a fresh GET is made.
            res?.close()
            placeholder?.let {
                withContext(Dispatchers.Main) {
                    ensureActive()
                    this@loadHeadBitmap.setImageResource(it)
                }
            }
            // maxAge 0 makes OkHttp revalidate any cached entry with the server instead of serving
            // it directly.
            val request = Request.Builder()
                .url(url)
                .cacheControl(CacheControl.Builder().maxAge(0, TimeUnit.SECONDS).build())
                .get()
                .build()
            val response = cacheClient.newCall(request).await()
            setHeadBitmap(response, error)
        }
    } catch (e: Throwable) {
        // Catching Throwable also swallows the CancellationException raised by ensureActive, so a
        // cancelled load ends quietly and a failed fetch leaves the placeholder showing.
        e.printStackTrace()
    }
}

private suspend fun ImageView.setHeadBitmap(response: Response, error: Int?) {
    val body = response.body
    // With no body, the error resource is shown if one was given; otherwise the view is left
    // unchanged.
    if (body == null) {
        error?.let {
            withContext(Dispatchers.Main) {
                ensureActive()
                setImageResource(it)
            }
        }
        return
    }
    val input = body.byteStream()
    // The whole body is read into memory on the calling IO thread before it is decoded.
    val bytes = input.readBytes()
    try {
        body.close()
    } catch (e: Exception) {
    }
    // decodeByteArray yields null for bytes it cannot decode, and setImageBitmap(null) then clears
    // the view.
    val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    withContext(Dispatchers.Main) {
        ensureActive()
        setImageBitmap(bitmap)
    }
}

private suspend inline fun Call.await(): Response {
    // suspendCoroutine ignores cancellation and the call is never cancelled, so the coroutine
    // resumes only when OkHttp calls back.
    return suspendCoroutine { continuation ->
        enqueue(object : Callback {

            override fun onResponse(call: Call, response: Response) {
                Logger.d("onResponse cacheResponse=" + response.cacheResponse)
                Logger.d("onResponse networkResponse=" + response.networkResponse)
                Logger.d("onResponse priorResponse=" + response.priorResponse)
                // Non-2xx responses become ErrorResponse exceptions carrying the response, so
                // callers only ever receive successful responses.
                if (response.isSuccessful) {
                    continuation.resume(response)
                } else {
                    continuation.resumeWithException(ErrorResponse(response))
                }
            }

            override fun onFailure(call: Call, e: IOException) {
                continuation.resumeWithException(e)
            }

        })
    }
}
