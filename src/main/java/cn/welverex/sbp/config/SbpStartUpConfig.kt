/*
 * Supplies the start-up pieces the scaffold needs: a token provider found through ARouter, a
 * header interceptor, the main fragment and navigation to login. It keeps no context, so init does
 * nothing. Each getter builds or looks up a new object on every call.
 */
package cn.welverex.sbp.config

import android.content.Context
import cn.welverex.lzm.common.connector.ITokenProvider
import cn.welverex.lzm.common.connector.StartUpConfig
import cn.welverex.lzm.common.ui.fragment.BaseMainFragment
import cn.welverex.lzm.common.route.SbpPath
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.sbp.interceptor.SbpHeaderInterceptor
import cn.welverex.sbp.ui.SbpMainFragment
import com.alibaba.android.arouter.facade.annotation.Route
import okhttp3.Interceptor

/**
 * The app's start-up config: its main fragment, token provider, request headers and login screen.
 */
@Route(path = "/common_service/start_up_config_impl")
class SbpStartUpConfig : StartUpConfig() {

    override fun init(context: Context) {
    }

    /**
     * The object behind the token service route is cast here, so it must implement ITokenProvider.
     */
    override fun getITokenProvider(): ITokenProvider = ARouterUtil.navigation(SbpPath.TOKEN_SERVICE) as ITokenProvider

    override fun getHeaderInterceptor(): Interceptor = SbpHeaderInterceptor()

    override fun getMainFragment(): BaseMainFragment = SbpMainFragment()

    // The app scans only patrol points' codes, whose own text the route list reads back.
    override fun qrCodeDirectReceiver() = true

    /**
     * Navigates to the path that LoginActivity is registered under.
     */
    override fun toLogin(context: Context) {
        ARouterUtil.navigation(context, SbpPath.LOGIN_PAGE)
    }
}
