/*
 * Checks that BaseApp.findInjectors turns class names into injector instances, skips names that
 * cannot be loaded and sorts what it finds by descending priority. It also checks that the
 * built-in INJECTORS list finds both modules' LifeCycleInjector classes and that
 * BaseApp.instance() is the running test application.
 */
package cn.welverex.lzm.common

import android.app.Application
import androidx.fragment.app.FragmentManager
import cn.welverex.lzm.common.app.IAppLifeCycle
import cn.welverex.lzm.common.app.ILifecycleInjector
import cn.welverex.sbp.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseAppTest {

    /**
     * Open with empty lifecycle hooks, so the subclasses differ only in the priority they report.
     */
    open class Injector(private val priority: Int) : ILifecycleInjector {
        override fun priority() = priority
        override fun injectActivityLifeCycle(application: Application, activityLifecycleCallbacks: MutableList<Application.ActivityLifecycleCallbacks>) {}
        override fun injectFragmentLifeCycle(application: Application, fragmentLifecycleCallbacks: MutableList<FragmentManager.FragmentLifecycleCallbacks>) {}
        override fun injectAppLifeCycle(application: Application, appLifeCycles: MutableList<IAppLifeCycle>) {}
    }

    class Low : Injector(1)
    class High : Injector(5)
    class Middle : Injector(3)

    @Test
    fun injectorsAreFoundByNameAndOrderedByPriority() {
        /**
         * The order of the names is deliberately unsorted, and the unknown name in second place
         * must be dropped rather than fail the lookup.
         */
        val names = listOf(Low::class.java.name, "no.such.module.LifeCycleInjector", High::class.java.name, Middle::class.java.name)
        val found = BaseApp.findInjectors(names)
        /**
         * With priorities 1, 5 and 3, the expected order is High (5), Middle (3), Low (1).
         */
        assertEquals(listOf(High::class.java, Middle::class.java, Low::class.java), found.map { it.javaClass })
    }

    @Test
    fun theModulesInjectorsThatAreBuiltInAreFound() {
        val found = BaseApp.findInjectors(BaseApp.INJECTORS).map { it.javaClass.name }
        assertEquals(true, found.contains("cn.welverex.lzm.web.LifeCycleInjector"))
        assertEquals(true, found.contains("com.welverex.lzm.ts.LifeCycleInjector"))
        assertSame(Host.app, BaseApp.instance())
    }
}
