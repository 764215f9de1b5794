/*
 * Forwards token calls to the ITokenProvider that StartUpConfig.impl supplies, which is resolved
 * on first use and then reused.
 */
package cn.welverex.lzm.common.connector

object ITokenProviderHelper {
    val impl: ITokenProvider by lazy {
        StartUpConfig.impl.getITokenProvider()
    }

    /**
     * Read from the provider on each access rather than cached here.
     */
    val token: String?
        get() = impl.getToken()

    fun refreshToken(): Triple<Int, String, String?> {
        return impl.refreshToken()
    }

    fun ignoreUrls(): Array<String> {
        return impl.ignoreUrls()
    }

    fun clientType(): String = impl.clientType()

    fun saveToken(token: String) {
        impl.saveToken(token)
    }
}
