package cn.welverex.lzm.common.net

import cn.welverex.lzm.common.connector.ITokenProviderHelper
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Default header interceptor: sends the stored token and the client type with every request.
 */
class HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(
        chain.request().newBuilder()
            .header("token", ITokenProviderHelper.token ?: "")
            .header("ws-client", ITokenProviderHelper.clientType())
            .build()
    )
}
