/*
 * Supplies a lifecycle injector that reports priority 1 and leaves the app, activity and fragment
 * callback lists it is given unchanged, since all three inject methods have empty bodies.
 */
package com.welverex.lzm.ts

import android.app.Application

import androidx.fragment.app.FragmentManager

import cn.welverex.lzm.common.app.IAppLifeCycle
import cn.welverex.lzm.common.app.ILifecycleInjector

class LifeCycleInjector: ILifecycleInjector {
    override fun priority(): Int = 1
    override fun injectAppLifeCycle(application: Application, appLifeCycles: MutableList<IAppLifeCycle>) {
    }

    override fun injectActivityLifeCycle(application: Application, activityLifecycleCallbacks: MutableList<Application.ActivityLifecycleCallbacks>) {
    }

    override fun injectFragmentLifeCycle(application: Application, fragmentLifecycleCallbacks: MutableList<FragmentManager.FragmentLifecycleCallbacks>) {
    }
}
