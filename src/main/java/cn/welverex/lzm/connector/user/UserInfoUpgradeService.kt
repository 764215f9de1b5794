/*
 * Declares a deprecated ARouter provider whose suspending call takes a phone and password and
 * returns CurrentUserInfo or null.
 */
package cn.welverex.lzm.connector.user

import cn.welverex.lzm.common.data.bean.CurrentUserInfo

import com.alibaba.android.arouter.facade.template.IProvider

@Deprecated(message = "仅可用于储能3.0.34以下版本升级到3.0.34版本时使用 或泰熵1.6.14及以下版本升级__待定__")
interface UserInfoUpgradeService : IProvider {


    /**
     * 刷新用户信息
     */
    suspend fun refreshUserInfo(phone: String, password: String): CurrentUserInfo?
}
