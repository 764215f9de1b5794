/*
 * Declares a contributor that adds lifecycle callbacks to lists the caller owns: activity
 * callbacks, fragment manager callbacks and IAppLifeCycle objects, each call also given the
 * Application. The lists are passed in mutable, so an implementation contributes by changing them
 * in place.
 */
package cn.welverex.lzm.common.app

import android.app.Application

import androidx.fragment.app.FragmentManager

/**
 * Every method except priority returns Unit, so the caller gets results only through the lists it
 * passes in.
 */
interface ILifecycleInjector {

    /**
     * 获得优先级
     *
     * @return 优先级
     */
    fun priority(): Int

    /**
     * 注入[android.app.Application.ActivityLifecycleCallbacks]
     *
     * @param application
     * @param activityLifecycleCallbacks
     */
    fun injectActivityLifeCycle(application: Application,
                                activityLifecycleCallbacks: MutableList<Application.ActivityLifecycleCallbacks>)

    /**
     * 注入[androidx.fragment.app.FragmentManager.FragmentLifecycleCallbacks]
     *
     * @param application
     * @param fragmentLifecycleCallbacks
     */
    fun injectFragmentLifeCycle(application: Application,
                                fragmentLifecycleCallbacks: MutableList<FragmentManager.FragmentLifecycleCallbacks>)

    /**
     * 注入[IAppLifeCycle]
     *
     * @param application
     * @param appLifeCycles
     */
    fun injectAppLifeCycle(application: Application, appLifeCycles: MutableList<IAppLifeCycle>)

}
