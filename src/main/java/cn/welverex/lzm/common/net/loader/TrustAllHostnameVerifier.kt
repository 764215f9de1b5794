/*
 * Rejects a null hostname or session and otherwise defers entirely to the default
 * HttpsURLConnection hostname verifier.
 */
package cn.welverex.lzm.common.net.loader

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession

class TrustAllHostnameVerifier : HostnameVerifier {
    override fun verify(hostname: String?, session: SSLSession?): Boolean {
        if (hostname == null || session == null) {
            return false
        }
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
    }
}
