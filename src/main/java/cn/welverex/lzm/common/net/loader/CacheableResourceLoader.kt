/*
 * Delivers a resource's bytes to a callback by choosing between a cache loader and a fresh network
 * download. When the device is connected, a coroutine on the IO dispatcher sends a HEAD request.
 * It compares the Content-MD5 header with the value stored in SpAccessor under the URL, and
 * downloads only when they differ. After a download it records the new header, then invokes the
 * callback on the main thread. Any exception falls back to the cache.
 */
package cn.welverex.lzm.common.net.loader

import android.content.Context

import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.util.AppUtils

import java.io.IOException
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.CacheControl
import okhttp3.OkHttpClient
import okhttp3.Request

object CacheableResourceLoader {

    /**
     * Only the connect timeout is shortened to two seconds, so an unreachable server quickly leads
     * to the cache fallback.
     */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(2, TimeUnit.SECONDS)
        .build()

    /**
     * 加载资源，服务器端资源有变化时加载网络，否则或网络资源访问失败时使用缓存
     * @param context Context
     * @param url String 网络资源的url
     * @param cacheLoader ResourceLoader<*> 缓存资源的加载器
     * @param loadListener Function2<ByteArray?, Boolean, Unit> 加载到资源后会被调用的方法
     */
    @Throws(IOException::class)
    fun load(
        context: Context,
        url: String,
        cacheLoader: ResourceLoader<*>,
        loadListener: (ByteArray?, Boolean) -> Unit
    ) {
        //网络不可用时直接加载缓存，而不去网络加载
        if (!AppUtils.isNetworkConnected()) {
            // When offline, the callback runs synchronously on the calling thread, and exceptions
            // from the cache loader reach the caller.
            loadListener(cacheLoader.load(context)?.readBytes(), false)
            return
        }
        GlobalScope.launch(Dispatchers.IO) {
            try {
                var fromNetwork = false
                val sp = SpAccessor
                // With nothing stored for this URL, the URL itself is the default, so the first
                // check compares the header against the URL and usually downloads.
                val ace = sp.getString(url, url)
                val request = Request.Builder()
                    .url(url)
                    .cacheControl(CacheControl.Builder().noCache().build())
                    .head()
                    .build()
                val response = httpClient.newCall(request).execute()
                val inputStream = if (response.isSuccessful) {
                    val eTag = response.header("Content-MD5")
                    if (ace == eTag) {
                        //本地缓存的MD5与服务器端的相同，使用缓存
                        cacheLoader.load(context)
                    } else {
                        //本地与服务器端的缓存版本不一致，加载服务器
                        fromNetwork = true
                        NetworkLoader(url).load(context)
                    }
                } else {
                    //网络资源访问失败，使用缓存
                    cacheLoader.load(context)
                }
                val result = inputStream?.readBytes()
                // The header is saved only after a non-null network read, so a failed download
                // keeps the old value and the next call checks again.
                if (fromNetwork && result != null) SpAccessor.put(url, response.header("Content-MD5"))
                withContext(Dispatchers.Main) {
                    loadListener(result, fromNetwork)
                }
            } catch (e: Exception) {
                //加载出错时使用缓存
                val cached = try { cacheLoader.load(context)?.readBytes() } catch (e2: Exception) { null }
                withContext(Dispatchers.Main) {
                    loadListener(cached, false)
                }
            }
        }
    }
}
