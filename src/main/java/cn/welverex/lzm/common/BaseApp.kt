package cn.welverex.lzm.common

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import cn.welverex.lzm.common.app.IAppLifeCycle
import cn.welverex.lzm.common.app.ILifecycleInjector
import java.lang.ref.WeakReference

/**
 * The Application: finds each module's [ILifecycleInjector] by name, orders them by priority (the
 * higher first) and forwards the app, activity and fragment lifecycles to what they inject. It
 * also keeps the resumed activity as [topActivity].
 */
open class BaseApp : Application() {

    var topActivity: WeakReference<Activity>? = null
        private set

    private val appLifeCycles = mutableListOf<IAppLifeCycle>()
    private val activityLifecycleCallbacks = mutableListOf<ActivityLifecycleCallbacks>()
    private val fragmentLifecycleCallbacks = mutableListOf<FragmentManager.FragmentLifecycleCallbacks>()

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        instance = this
        findInjectors(INJECTORS).forEach {
            it.injectAppLifeCycle(this, appLifeCycles)
            it.injectActivityLifeCycle(this, activityLifecycleCallbacks)
            it.injectFragmentLifeCycle(this, fragmentLifecycleCallbacks)
        }
        appLifeCycles.forEach { it.onAttach(base) }
    }

    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                if (activity is FragmentActivity) fragmentLifecycleCallbacks.forEach {
                    activity.supportFragmentManager.registerFragmentLifecycleCallbacks(it, true)
                }
            }

            override fun onActivityResumed(activity: Activity) {
                topActivity = WeakReference(activity)
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        activityLifecycleCallbacks.forEach { registerActivityLifecycleCallbacks(it) }
        appLifeCycles.forEach { it.onCreate(this) }
    }

    override fun onTerminate() {
        super.onTerminate()
        appLifeCycles.forEach { it.onTerminate(this) }
    }

    companion object {
        /** The modules' injectors, looked up by name: a module that is not built in is skipped. */
        val INJECTORS = listOf(
            "cn.welverex.lzm.connector.LifeCycleInjector",
            "cn.welverex.lzm.web.LifeCycleInjector",
            "cn.welverex.lzm.push.ali.LifeCycleInjector",
            "com.welverex.lzm.ts.LifeCycleInjector"
        )

        private lateinit var instance: BaseApp

        @JvmStatic
        fun instance(): BaseApp = instance

        fun findInjectors(names: List<String>): List<ILifecycleInjector> = names
            .mapNotNull {
                try {
                    Class.forName(it).newInstance() as? ILifecycleInjector
                } catch (e: ClassNotFoundException) {
                    null
                }
            }
            .sortedByDescending { it.priority() }
    }
}
