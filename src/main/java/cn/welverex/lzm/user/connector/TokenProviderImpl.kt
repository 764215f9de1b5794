/*
 * Stores the auth token under the "token" preference and refreshes it through UserService.
 * refreshToken returns a Triple of status code, token and message. It returns -1 when no token is
 * stored, and 200 with the current token when offline or when the request throws. It returns 0
 * with an empty token, after clearing the stored one, when the server refuses or sends no new
 * token. On success it returns the server's code and message. saveToken writes the shared
 * preference that getToken reads.
 */
package cn.welverex.lzm.user.connector

import android.content.Context

import cn.welverex.lzm.common.BaseApp
import cn.welverex.lzm.common.connector.ITokenProvider
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.net.RetrofitManager
import cn.welverex.lzm.common.route.ConnectorPath
import cn.welverex.lzm.common.util.AppUtils
import cn.welverex.lzm.user.data.service.UserService

import com.alibaba.android.arouter.facade.annotation.Route
import com.orhanobut.logger.Logger

@Route(path = ConnectorPath.TOKEN_SERVICE)
class TokenProviderImpl : ITokenProvider {

    override fun getToken(): String {
        return SpAccessor.getString("token", "")
    }

    /**
     * Synchronized, so concurrent refreshes run one at a time; execute() also blocks the calling
     * thread until the response arrives.
     */
    @Synchronized
    override fun refreshToken(): Triple<Int, String, String?> {
        val currToken = getToken()//当前token
        if (currToken.isEmpty()) {
            return Triple(-1, "", null)
        }
        // Without a network the token is kept and reported as valid (200), since a refresh cannot
        // be attempted.
        if (!AppUtils.isNetworkConnected(BaseApp.instance())) {//没网络时返回当前token
            return Triple(200, currToken, "")
        }
        Logger.d("当前token已过期")
        try {
            val response = RetrofitManager.create(UserService::class.java).refreshToken(mapOf("token" to currToken)).execute()
            if (response.isSuccessful) {
                // The new token is read from the "refreshToken" entry of the response's data map.
                val newToken = response.body()?.data?.get("refreshToken")
                if (null == newToken || newToken.isEmpty()) {//token为空
                    saveToken("")
                    Logger.e("刷新token失败")
                    return Triple(0, "", null)
                }
                Logger.d("获取到新token")
                saveToken(newToken)
                return Triple(response.body()!!.code, newToken, response.body()!!.message)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // An exception keeps the stored token and reports 200, while an unsuccessful HTTP
            // response clears it below.
            return Triple(200, currToken, "")
        }
        // This is reached only when the HTTP response was not successful.
        saveToken("")//刷新token只要不是成功，就清理原来的token
        Logger.e("刷新token失败")
        return Triple(0, "", null)
    }

    override fun ignoreUrls(): Array<String> {
        return arrayOf("business/v2/auth/login",
                "business/v1/auth/logout",
                "business/v1/user/registers",
                "business/v1/user/passwords",
                "business/v1/config/messages",
                "business/v1/auth/tokens/reset")
    }

    override fun saveToken(token: String?) {
        // A null token is stored as an empty string, so getToken then returns empty and
        // refreshToken returns -1.
        SpAccessor.put("token", token ?: "")
    }

    override fun clientType(): String {
        return "app"
    }

    override fun init(context: Context?) {
    }
}
