/*
 * Builds a TLS socket factory from a context initialised with no key or trust managers, so the
 * platform defaults apply.
 */
@file:JvmName("CacheableResourceLoaderKt")

package cn.welverex.lzm.common.net.loader

import java.security.SecureRandom

import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager

fun createSSLSocketFactory(): SSLSocketFactory {
    val sslContext = SSLContext.getInstance("TLS")
    sslContext.init(null, null as Array<TrustManager>?, SecureRandom())
    return sslContext.socketFactory
}
