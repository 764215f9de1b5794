/*
 * Defines overridable startup hooks, such as login navigation, the header interceptor, the token
 * provider, cloud-storage setup and feature switches. The shared instance comes from the router,
 * with a fallback to a default implementation. fetchLaunchAd and checkUpdate run their callback
 * only on the first call per instance.
 */
package cn.welverex.lzm.common.connector

import android.content.Context

import androidx.fragment.app.FragmentActivity

import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.bean.OssToken
import cn.welverex.lzm.common.data.service.CommonService
import cn.welverex.lzm.common.net.HeaderInterceptor
import cn.welverex.lzm.common.net.RetrofitManager
import cn.welverex.lzm.common.net.UrlManager
import cn.welverex.lzm.common.ui.fragment.BaseMainFragment
import cn.welverex.lzm.common.util.ARouterUtil

import com.alibaba.android.arouter.facade.template.IProvider

import okhttp3.Interceptor

import retrofit2.Call

/**
 * 模块启动配置
 */
abstract class StartUpConfig : IProvider {

    /**
     * Created on first use, so RetrofitManager is asked for the service only when getOssToken
     * first runs.
     */
    private val commonService: CommonService by lazy {
        RetrofitManager.create(CommonService::class.java) as CommonService
    }

    companion object {
        val impl: StartUpConfig by lazy {
            // An exception or a result that is not a StartUpConfig both end as null, which
            // triggers the default lookup.
            var startUpConfig = try {
                ARouterUtil.navigation("/common_service/start_up_config_impl") as? StartUpConfig
            } catch (e: Exception) {
                null
            }
            // 未提供自定义实现时使用默认配置
            if (startUpConfig == null) {
                // Unlike the custom lookup, this cast is unguarded, so the default path must
                // return a StartUpConfig.
                startUpConfig = ARouterUtil.navigation("/scaffold/StartUpConfigDefaultImpl") as StartUpConfig
            }
            return@lazy startUpConfig
        }
    }

    /**
     * 启动图
     */
    private val launchAd = lazy { false }

    open fun fetchLaunchAd(block: () -> Unit) {
        // Reading the lazy value initialises it and acts as a once-only flag, so block runs on the
        // first call and later calls do nothing.
        if (!launchAd.isInitialized()) {
            launchAd.value
            block()
        }
    }

    /**
     * 版本检测
     */
    private val checkUpdateValue = lazy { false }

    open fun checkUpdate(activity: FragmentActivity, block: () -> Unit) {
        // Uses the same once-only pattern as fetchLaunchAd.
        if (!checkUpdateValue.isInitialized()) {
            checkUpdateValue.value
            block()
        }
    }

    /**
     * 跳转登录界面
     */
    open fun toLogin(context: Context) {
        ARouterUtil.navigation(context, "/user/login")
    }

    open fun getHeaderInterceptor(): Interceptor {
        return HeaderInterceptor()
    }

    open fun getITokenProvider(): ITokenProvider {
        return ARouterUtil.navigation("/user/token_service") as ITokenProvider
    }

    /**
     * 初始化云存储
     */
    open fun initOssDomain(activity: FragmentActivity) {
        // UrlManager.initOssDomain runs on the activity's UI thread whatever thread calls this.
        activity.runOnUiThread {
            UrlManager.initOssDomain()
        }
    }

    /**
     * 获取OSSToken
     */
    open fun getOssToken(): Call<NetResp<OssToken>> {
        return commonService.getOssToken()
    }

    /**
     * 跳转实验室
     */
    open fun jumpLab() {
        ARouterUtil.navigation("/connector/xlab")
    }

    /**
     * 主界面
     */
    open fun getMainFragment(): BaseMainFragment? {
        return null
    }

    /**
     * 是否显示新手引导
     */
    open fun showGuide() = true

    /**
     * 扫一扫后直接跳转还是传递code给指定接收者
     */
    open fun qrCodeDirectReceiver() = false
}
