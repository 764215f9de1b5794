/*
 * Implements the lifecycle injector contract without adding anything: the app, activity and
 * fragment inject methods leave their lists unchanged, and priority reports a fixed 1.
 */
package cn.welverex.lzm.web

import android.app.Application

import androidx.annotation.Keep
import androidx.fragment.app.FragmentManager

import cn.welverex.lzm.common.app.IAppLifeCycle
import cn.welverex.lzm.common.app.ILifecycleInjector

/**
 * Keep stops code shrinking from removing or renaming this class.
 */
@Keep
class LifeCycleInjector : ILifecycleInjector {
    override fun priority(): Int {
        return 1
    }

    override fun injectAppLifeCycle(application: Application, appLifeCycles: MutableList<IAppLifeCycle>) {
    }

    override fun injectActivityLifeCycle(
        application: Application,
        activityLifecycleCallbacks: MutableList<Application.ActivityLifecycleCallbacks>
    ) {
    }

    override fun injectFragmentLifeCycle(
        application: Application,
        fragmentLifecycleCallbacks: MutableList<FragmentManager.FragmentLifecycleCallbacks>
    ) {
    }
}
