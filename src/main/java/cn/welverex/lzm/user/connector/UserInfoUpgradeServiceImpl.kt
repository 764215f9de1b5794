/*
 * Logs in again with a phone and password to get fresh user info. refreshUserInfo runs the login
 * call on the IO dispatcher and stores the returned token in the "token" preference. It converts
 * the returned user into CurrentUserInfo and waits for the job before returning. Any failure
 * leaves the result null.
 */
package cn.welverex.lzm.user.connector

import android.content.Context

import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.data.bean.CurrentUserInfo
import cn.welverex.lzm.common.net.RetrofitManager
import cn.welverex.lzm.common.util.gson
import cn.welverex.lzm.connector.user.UserInfoUpgradeService
import cn.welverex.lzm.user.data.bean.LoginInfo
import cn.welverex.lzm.user.data.service.UserService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UserInfoUpgradeServiceImpl : UserInfoUpgradeService {
    /**
     * The service is created once, when the instance is constructed.
     */
    val service = RetrofitManager.create(UserService::class.java)

    override suspend fun refreshUserInfo(phone: String, password: String): CurrentUserInfo? {
        val info = LoginInfo().apply {
            this.phone = phone
            this.password = password
        }
        var userInfo: CurrentUserInfo? = null
        // The job runs in GlobalScope, so cancelling the caller does not cancel it; join only
        // suspends the caller until it finishes.
        val job = GlobalScope.launch(Dispatchers.IO) {
            try {
                val response = service.login(info).execute()
                // An unsuccessful response, a null body or null data skips the update, so userInfo
                // stays null.
                if (response.isSuccessful && response.body() != null && response.body()!!.data != null) {
                    val loginResp = response.body()!!.data!!
                    SpAccessor.put("token", loginResp.token)
                    userInfo = loginResp.user?.let {
                        // The Gson round trip copies fields whose JSON names match
                        // CurrentUserInfo; other fields are dropped.
                        gson.fromJson(gson.toJson(it), CurrentUserInfo::class.java)
                    }
                }
            } catch (e: Exception) {
            }

        }
        job.join()
        return userInfo
    }

    override fun init(context: Context?) {}
}
