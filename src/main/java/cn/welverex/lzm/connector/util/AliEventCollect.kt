/*
 * Wraps the MAN analytics service for custom events and user account tracking; every call fetches
 * the service from MANServiceProvider afresh.
 */
package cn.welverex.lzm.connector.util

import com.alibaba.sdk.android.man.MANHitBuilders
import com.alibaba.sdk.android.man.MANServiceProvider

/**
 * <p>
 * 用户行为轨迹
 *
 */
object AliEventCollect {

    /**
     * 自定义事件
     */
    fun collect(eventId: String?, build: MANHitBuilders.MANCustomHitBuilder.() -> Unit = {}) {
        // A null eventId is passed to the builder unchanged.
        val builder = MANHitBuilders.MANCustomHitBuilder(eventId)
        // The caller's lambda configures the builder before build(); the default empty lambda
        // sends the event with only its id.
        build.invoke(builder)
        MANServiceProvider.getService().manAnalytics.defaultTracker.send(builder.build());
    }

    /**
     * 用户注册
     *
     * @param usernick 用户昵称
     */
    fun userRegister(usernick: String) {
        MANServiceProvider.getService().manAnalytics.userRegister(usernick);
    }

    /**
     * 用户登录
     *
     * @param usernick 用户昵称
     * @param userId 用户id
     */
    fun login(usernick: String, userId: String) {
        MANServiceProvider.getService().manAnalytics.updateUserAccount(usernick, userId)
    }

    /**
     * 用户登出
     *
     */
    fun logout() {
        MANServiceProvider.getService().manAnalytics.updateUserAccount("", "")
    }
}
