/*
 * Persists a login response after sign-in, and does nothing when the receiver or its token is
 * null. The token is saved first. A usable domain then replaces Config.projectDomain. When
 * saveUser is set, the user is reported to event collection, stored as JSON under user_info and
 * kept in Config.userInfo. Debug builds also record the given phone and password in the login-user
 * database on a background coroutine.
 */
@file:JvmName("LoginRespKt")

package cn.welverex.sbp.bean

import android.util.Log

import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.util.AppUtils
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.user.dao.UserDbUtil
import cn.welverex.lzm.user.data.bean.LoginedUser
import cn.welverex.sbp.config.Config

import com.google.gson.Gson

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

fun LoginResp?.save(phone: String = "", pass: String = "", saveUser: Boolean = true) {
    if (this?.token != null) {
        ITokenProviderHelper.saveToken(this.token)
        //  保存基本域名
        val domain = this.accessProjectDomain
        Log.e("sbp", "基本域名: $domain ")
        // A null or blank domain leaves the previously stored project domain unchanged.
        if (!domain.isNullOrBlank()) {
            Config.projectDomain = domain
        }
        if (saveUser) {
            this.user?.let {
                EventCollectUtil.login(it.phone, it.getUserId().toString())
            }
            SpAccessor.put("user_info", Gson().toJson(this.user?.covert()))
            Config.userInfo = this.user
        }
        //  测试环境保存手机号和密码
        if (AppUtils.isDebug() && phone.isNotBlank() && pass.isNotBlank()) {
            GlobalScope.launch {
                val existedUsers = UserDbUtil.queryLoginUsers()?.toMutableList() ?: mutableListOf()
                // Matching by phone updates that entry in place instead of adding a duplicate, and
                // the whole list is saved back.
                val existedUser = existedUsers.firstOrNull { it.phone == phone }
                if (existedUser == null) {
                    existedUsers.add(
                        LoginedUser(
                            phone = phone, password = pass,
                            time = System.currentTimeMillis()
                        )
                    )
                } else {
                    existedUser.password = pass
                    existedUser.time = System.currentTimeMillis()
                }
                UserDbUtil.saveLoginUsers(existedUsers)
            }
        }
    }
}
