/*
 * Registered as a routed ITokenProvider, it stores the token through SpAccessor under the key
 * "token" and renews it with a blocking SbpService call. refreshToken reports its outcome as a
 * triple of code, token and message, and it saves or clears the stored token depending on that
 * outcome.
 */
package cn.welverex.sbp.service

import android.content.Context
import cn.welverex.lzm.common.BaseApp
import cn.welverex.lzm.common.connector.ITokenProvider
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.route.SbpPath
import cn.welverex.lzm.common.net.RetrofitManager
import cn.welverex.lzm.common.util.AppUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.orhanobut.logger.Logger

@Route(path = SbpPath.TOKEN_SERVICE)
class SbpTokenProviderImpl : ITokenProvider {
    override fun init(context: Context?) {
    }

    override fun clientType(): String {
        return "pmpp"
    }

    override fun saveToken(token: String?) {
        SpAccessor.put("token", token ?: "")
    }

    override fun getToken(): String {
        return SpAccessor.getString("token", "")
    }

    /**
     * Results: (-1, "", null) if no token is stored. (200, current token, "") when offline or when
     * the call throws, with storage untouched. The server's code, new token and message on
     * success. Otherwise it clears storage and returns (0, "", null).
     */
    override fun refreshToken(): Triple<Int, String, String?> {
        val currentToken = getToken()
        if (currentToken.isEmpty()) {
            return Triple(-1, "", null)
        }

        val context = BaseApp.instance()
        if (!AppUtils.isNetworkConnected(context)) {
            // Offline: keep the current token
            return Triple(200, currentToken, "")
        }

        Logger.d("当前token已过期")
        //执行token更新
        try {
            // execute() runs synchronously, so refreshToken blocks its caller until the response
            // arrives or an exception is thrown.
            val resp = RetrofitManager.create(SbpService::class.java).refreshToken(mapOf("token" to currentToken)).execute()
            if (resp.isSuccessful) {
                val newToken = resp.body()?.data
                // A successful HTTP response whose data is null or empty falls through to the
                // clearing path below.
                if (newToken != null && newToken.isNotEmpty()) {
                    Logger.d("获取到新token")
                    saveToken(newToken)
                    return Triple(resp.body()!!.code, newToken,resp.body()!!.message)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return Triple(200, currentToken, "")
        }

        // Reached on non-2xx responses or empty data. The stored token is wiped, so the next
        // getToken returns "".
        saveToken("")
        Logger.e("刷新token失败")
        return Triple(0, "",null)
    }

    override fun ignoreUrls(): Array<String> {
        return arrayOf(
            "tenant/v1/users/login",
            "tenant/v1/users/tokens",
            "tenant/v1/users/logout",
            "business/v1/point/event/dataReporting"
        )
    }

}
