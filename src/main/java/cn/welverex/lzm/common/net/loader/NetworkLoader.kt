/*
 * Downloads a URL with a GET through its own OkHttp client and returns the response body as a
 * stream.
 */
package cn.welverex.lzm.common.net.loader

import android.content.Context

import java.io.IOException
import java.io.InputStream
import java.util.concurrent.TimeUnit

import okhttp3.CacheControl
import okhttp3.OkHttpClient
import okhttp3.Request

class NetworkLoader(val url: String): ResourceLoader<String> {

    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(2, TimeUnit.SECONDS)
        .build()

    @Throws(IOException::class)
    override fun load(context: Context): InputStream? {
        // noCache makes any HTTP cache revalidate with the server instead of serving a stored
        // copy.
        val request = Request.Builder()
            .url(url)
            .cacheControl(CacheControl.Builder().noCache().build())
            .get()
            .build()
        val response = httpClient.newCall(request).execute()
        return response.body?.byteStream()
    }
}
