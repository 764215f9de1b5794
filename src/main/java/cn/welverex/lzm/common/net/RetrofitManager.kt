package cn.welverex.lzm.common.net

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.connector.StartUpConfig
import cn.welverex.lzm.common.const_.Const
import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.event.RefreshTokenFailed
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Builds the Retrofit services on [UrlManager.getBaseUrl] with the interceptors of
 * [StartUpConfig.impl], and turns calls into LiveData of [NetResp].
 */
object RetrofitManager {

    private const val CACHE_SIZE = 10L * 1024 * 1024

    /**
     * A 401 on a path the token provider does not ignore refreshes the token once and repeats the
     * request (requests that failed at the same time share that refresh); a failed refresh posts [RefreshTokenFailed]. With no token stored (code -1) nobody
     * is logged in, so there is no one to log out.
     */
    private val tokenInterceptor = Interceptor { chain ->
        val request = chain.request()
        val sentToken = ITokenProviderHelper.token.orEmpty()
        val response = chain.proceed(request)
        val path = request.url.encodedPath
        if (response.code != 401 || ITokenProviderHelper.ignoreUrls().any { path.endsWith(it) }) {
            return@Interceptor response
        }
        // One refresh at a time: requests that failed together with an old token retry with the
        // token another one has just got, rather than refreshing the old one again.
        val (code, token, message) = synchronized(this) {
            val current = ITokenProviderHelper.token.orEmpty()
            if (current.isNotEmpty() && current != sentToken) Triple(200, current, null) else ITokenProviderHelper.refreshToken()
        }
        if ((code == 0 || code == 200) && token.isNotEmpty()) {
            response.close()
            chain.proceed(request)
        } else {
            if (code != -1) EventBus.getDefault().post(RefreshTokenFailed(message ?: ""))
            response
        }
    }

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(tokenInterceptor)
            .addInterceptor(StartUpConfig.impl.getHeaderInterceptor())
            .cache(Cache(File(Const.HTTP_CACHE_PATH), CACHE_SIZE))
            .build()
    }

    /** Asks the network each time; responses are stored for later reads from the cache. */
    private val cacheClient: OkHttpClient by lazy {
        client.newBuilder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().cacheControl(CacheControl.FORCE_NETWORK).build())
        }.addNetworkInterceptor { chain ->
            chain.proceed(chain.request()).newBuilder()
                .removeHeader("Pragma")
                .header("Cache-Control", CacheControl.Builder().maxAge(365, TimeUnit.DAYS).build().toString())
                .build()
        }.build()
    }

    /** Reads only what the cache holds. */
    private val forceCacheClient: OkHttpClient by lazy {
        client.newBuilder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().cacheControl(CacheControl.FORCE_CACHE).build())
        }.build()
    }

    private fun retrofit(client: OkHttpClient, baseUrl: String): Retrofit = Retrofit.Builder()
        .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
        .client(client)
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    fun <T> create(service: Class<T>): T = create(service, UrlManager.getBaseUrl())

    fun <T> create(service: Class<T>, baseUrl: String): T = retrofit(client, baseUrl).create(service)

    fun <T> createCacheService(service: Class<T>): T =
        retrofit(cacheClient, UrlManager.getBaseUrl()).create(service)

    fun <T> forceCacheService(service: Class<T>): T =
        retrofit(forceCacheClient, UrlManager.getBaseUrl()).create(service)

    /**
     * The body when there is one, else the error body read by [NetResp.fromJson]; httpCode is the
     * transport status, -1 when the call failed.
     */
    fun <T> exec(call: Call<NetResp<T>>): LiveData<NetResp<T>> {
        val result = MutableLiveData<NetResp<T>>()
        call.enqueue(object : Callback<NetResp<T>> {
            override fun onResponse(call: Call<NetResp<T>>, response: Response<NetResp<T>>) {
                val body = response.body()
                result.postValue(body?.apply { httpCode = response.code() }
                    ?: NetResp.fromJson(response.errorBody()?.string(), response.code()))
            }

            override fun onFailure(call: Call<NetResp<T>>, t: Throwable) {
                result.postValue(NetResp.fromJson(null, -1))
            }
        })
        return result
    }

    /** Only the data of a successful response; null otherwise. */
    fun <T> cacheExec(call: Call<NetResp<T>>): LiveData<T?> {
        val result = MutableLiveData<T?>()
        call.enqueue(object : Callback<NetResp<T>> {
            override fun onResponse(call: Call<NetResp<T>>, response: Response<NetResp<T>>) {
                result.postValue(response.body()?.apply { httpCode = response.code() }?.takeIf { it.success() }?.data)
            }

            override fun onFailure(call: Call<NetResp<T>>, t: Throwable) {
                result.postValue(null)
            }
        })
        return result
    }
}

fun <T> Call<NetResp<T>>.toLiveData(): LiveData<NetResp<T>> = RetrofitManager.exec(this)
