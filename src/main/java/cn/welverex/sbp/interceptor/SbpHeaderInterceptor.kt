/*
 * Copies each outgoing OkHttp request, adds a token header from the lazily resolved
 * ITokenProviderHelper.impl plus fixed client and server-selection headers, and proceeds with the
 * copy.
 */
package cn.welverex.sbp.interceptor

import cn.welverex.lzm.common.connector.ITokenProvider
import cn.welverex.lzm.common.connector.ITokenProviderHelper
import okhttp3.Interceptor
import okhttp3.Response

class SbpHeaderInterceptor : Interceptor {
    private val tokenProvider: ITokenProvider by lazy {
        ITokenProviderHelper.impl
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        // A null token is sent as an empty value, so the token header is always present.
        val proceed = chain.proceed(
            chain.request()
                .newBuilder()
                .addHeader("token", tokenProvider.getToken() ?: "")
                .addHeader("ws-client", "pmpp")
                .addHeader("x-server-select", "preview")
                .build()
        )

        return proceed
    }
}
