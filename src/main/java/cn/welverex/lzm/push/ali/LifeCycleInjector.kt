/*
 * Hooks into the app's lifecycle framework. injectAppLifeCycle adds this object to the app
 * lifecycle list, and onCreate then starts the cloud push channel only when the stored agreement
 * flag is true. The other hooks do nothing.
 */
package cn.welverex.lzm.push.ali

import android.app.Application
import android.content.Context

import androidx.fragment.app.FragmentManager

import cn.welverex.lzm.common.app.IAppLifeCycle
import cn.welverex.lzm.common.app.ILifecycleInjector
import cn.welverex.lzm.common.data.SpAccessor

class LifeCycleInjector : ILifecycleInjector, IAppLifeCycle {

    override fun injectFragmentLifeCycle(application: Application,
                                         fragmentLifecycleCallbacks: MutableList<FragmentManager.FragmentLifecycleCallbacks>) {

    }

    override fun injectActivityLifeCycle(application: Application,
                                         activityLifecycleCallbacks: MutableList<Application.ActivityLifecycleCallbacks>) {

    }

    override fun injectAppLifeCycle(application: Application, appLifeCycles: MutableList<IAppLifeCycle>) {
        appLifeCycles.add(this)
    }

    override fun onCreate(application: Application) {
        // Defaults to false, so push stays off until the flag is saved as true. It is only checked
        // here, in onCreate.
        if (SpAccessor.getBool("USER_AGREE_ALL_PROTOCOL", false)) {
            AliPushServiceImpl.initCloudChannel(application)
        }
    }

    override fun onAttach(base: Context) {
    }

    override fun onTerminate(application: Application) {
    }

    /**
     * Returns a fixed priority of 1 for ordering within the lifecycle list.
     */
    override fun priority(): Int {
        return 1
    }

}
