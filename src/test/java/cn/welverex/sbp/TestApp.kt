/*
 * Finds ARouter's generated Root, Providers and Interceptors classes in the routes folders on the
 * test class path and registers each one with LogisticsCenter by reflection, before
 * BaseApp.onCreate runs.
 */
package cn.welverex.sbp

import cn.welverex.lzm.common.BaseApp
import com.alibaba.android.arouter.core.LogisticsCenter
import java.io.File

/**
 * The app under Robolectric: before BaseApp starts, hands ARouter the route tables that a device
 * finds by scanning the app's dex (the host's part of the start).
 */
class TestApp : BaseApp() {

    override fun onCreate() {
        registerRouteTables()
        super.onCreate()
    }

    private fun registerRouteTables() {
        val register = LogisticsCenter::class.java.getDeclaredMethod("register", String::class.java)
        register.isAccessible = true
        val pkg = "com.alibaba.android.arouter.routes"
        // Each folder's file names lose .class and must begin ARouter$$Root$$,
        // ARouter$$Providers$$ or ARouter$$Interceptors$$; a folder that cannot be listed adds
        // nothing.
        javaClass.classLoader!!.getResources(pkg.replace('.', '/')).toList()
            .flatMap { File(it.toURI()).list()?.toList() ?: emptyList() }
            .map { it.removeSuffix(".class") }
            .filter { n -> listOf("Root", "Providers", "Interceptors").any { n.startsWith("ARouter\$\$$it\$\$") } }
            .forEach { register.invoke(null, "$pkg.$it") }
    }
}
