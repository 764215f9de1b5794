/*
 * Builds the module description that the shared library asks for, taking it from this app's
 * installed package: the package name as id, its version name, and the debuggable flag. init must
 * run before readModuleInfo, because the context is lateinit and reading it earlier throws.
 */
package cn.welverex.sbp.config

import android.content.Context
import android.content.pm.ApplicationInfo
import cn.welverex.lzm.common.connector.IModuleInfoProvider
import cn.welverex.lzm.common.data.bean.ModuleInfo
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * The app's module info, read from its package: id, version name and whether it is debuggable.
 */
@Route(path = "/common_service/app_version_service")
class ModuleInfoProviderImpl : IModuleInfoProvider {

    private lateinit var context: Context

    override fun init(context: Context) {
        this.context = context
    }

    override fun readModuleInfo(): ModuleInfo {
        // The package may have no version name, so a null becomes the empty string below.
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        // The build type comes from the FLAG_DEBUGGABLE bit of the installed app, not from a
        // variant name, so any debuggable build reports "debug".
        val debug = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        return ModuleInfo(
            applicationId = context.packageName,
            verName = info.versionName ?: "",
            moduleName = "sbp",
            debug = debug,
            buildType = if (debug) "debug" else "release"
        )
    }
}
