/*
 * Registers itself with the app's lifecycle dispatch and, on application create, initializes
 * logging, network monitoring and the Umeng, Bugly and MAN SDKs, but only after the user has
 * agreed to all protocols. As an activity callback it keeps a shared count of resumed activities.
 * The inject methods must run before onCreate and the activity callbacks can fire, since they add
 * this instance to the lists that call them.
 */
package cn.welverex.lzm.connector

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log

import androidx.fragment.app.FragmentManager

import cn.welverex.lzm.common.app.IAppLifeCycle
import cn.welverex.lzm.common.app.ILifecycleInjector
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.net.NetworkStatusCallback
import cn.welverex.lzm.common.pay.getWxAppId
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.AppUtils

import com.alibaba.sdk.android.man.MANServiceProvider
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy
import com.tencent.bugly.crashreport.CrashReport
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import com.umeng.socialize.UMShareAPI

public class LifeCycleInjector : ILifecycleInjector, IAppLifeCycle, Application.ActivityLifecycleCallbacks {
    override fun injectAppLifeCycle(application: Application, appLifeCycles: MutableList<IAppLifeCycle>) {
        // Adding this instance makes the app dispatch onCreate, onTerminate and onAttach to it.
        appLifeCycles.add(this)
    }

    override fun onCreate(application: Application) {
        // Without this stored consent flag nothing below runs, so no SDK starts until a later
        // launch after consent.
        if (SpAccessor.getBool("USER_AGREE_ALL_PROTOCOL", false)) {
            Logger.addLogAdapter(object : AndroidLogAdapter(PrettyFormatStrategy.newBuilder().tag("LZM").build()) {
                override fun isLoggable(priority: Int, tag: String?): Boolean {
                    // WARN is 5, so only ERROR (6) and ASSERT (7) messages are printed.
                    return priority > Log.WARN
                }
            })
            val ctx: Context = application
            NetworkStatusCallback.init(ctx)

            //优先使用宿主提供的友盟key
            val umengKey = (ARouterUtil.navigation("/host/IndexMenuViewHolderFactory") as? HostHelper)?.umengKey
                ?: application.resources?.getString(R.string.umeng_share_app_key)
            // Read here because the Umeng share setup below registers it with
            // PlatformConfig.setWeixin.
            val appId = getWxAppId(ctx)
            // Throws if AppUtils.getAppModuleInfo returns null.
            val debug = AppUtils.getAppModuleInfo()!!.debug
            UMConfigure.setLogEnabled(debug)
            // Umeng pre-init is called before full init, with the same key and channel.
            UMConfigure.preInit(ctx, umengKey, "Umeng")
            UMConfigure.init(ctx, umengKey, "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "")
            MobclickAgent.setScenarioType(ctx, MobclickAgent.EScenarioType.E_UM_NORMAL)
            PlatformConfig.setWeixin(appId, umengKey)
            UMShareAPI.get(ctx)

            //初始化bugly
            CrashReport.initCrashReport(ctx, application.getString(R.string.bugly_app_id), false)
            //移动数据分析
            val manService = MANServiceProvider.getService()
            // Debug mode is switched on before the analytics init call.
            if (debug) {
                manService.getMANAnalytics().turnOnDebug()
            }
            manService.getMANAnalytics().init(application, ctx)
        }

        // Runs whether or not consent was given.
        Logger.d("================chushihua")
    }

    override fun injectActivityLifeCycle(application: Application, activityLifecycleCallbacks: MutableList<Application.ActivityLifecycleCallbacks>) {
        activityLifecycleCallbacks.add(this)
    }

    override fun injectFragmentLifeCycle(
        application: Application,
        fragmentLifecycleCallbacks: MutableList<FragmentManager.FragmentLifecycleCallbacks>
    ) {
    }

    override fun onAttach(base: Context) {}
    override fun onTerminate(application: Application) {
    }

    /**
     * Sets this injector's order relative to other IAppLifeCycle implementations.
     */
    override fun priority(): Int {
        return 1
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {
        // Paired with onActivityPaused: A resumed gives 1; starting B pauses A (0) then resumes B
        // (1).
        activityCount++
    }

    override fun onActivityPaused(activity: Activity) {
        activityCount--
    }

    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        /**
         * Shared by every instance through the companion; it is changed only in activity
         * callbacks, which run on the main thread.
         */
        public var activityCount: Int = 0
    }
}
