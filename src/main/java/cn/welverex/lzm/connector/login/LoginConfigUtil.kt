/*
 * Forwards each login-screen hook to a LoginConfig implementation found through ARouter by path,
 * and does nothing when none is registered.
 */
package cn.welverex.lzm.connector.login

import android.content.Context
import android.view.View
import android.widget.TextView

import cn.welverex.lzm.common.util.ARouterUtil

object LoginConfigUtil : LoginConfig {

    /**
     * Resolved once on first use; the safe cast leaves it null if the route yields nothing or
     * another type.
     */
    private val impl: LoginConfig? by lazy {
        ARouterUtil.navigation("/common_service/login_config_impl") as? LoginConfig
    }

    override fun init(context: Context?) {}
    /**
     * 设置登录页面背景
     */
    override fun resetBackground(rootView: View) {
        impl?.resetBackground(rootView)
    }

    override fun showBottomLogo(): Boolean {
        // Falls back to true, as the interface default does, when no implementation exists.
        return impl?.showBottomLogo() ?: true
    }

    override fun resetRegister(context: Context, tv: TextView) {
        impl?.resetRegister(context, tv)
    }

    override fun resetForget(context: Context, tv: TextView) {
        impl?.resetForget(context, tv)
    }
}
