/*
 * Forwards update checks to the AppUpdateService provider registered under an ARouter path, and
 * does nothing when none resolves.
 */
package cn.welverex.lzm.connector.update

import android.content.Context

import androidx.fragment.app.FragmentActivity

import cn.welverex.lzm.common.util.ARouterUtil

object AppUpdateServiceUtils : AppUpdateService {

    /**
     * Lazy caches a null result too, so a failed lookup is never retried.
     */
    private val impl by lazy {
        ARouterUtil.navigation("/user/AppUpdateServiceImpl") as? AppUpdateService
    }


    override fun checkUpdate(activity: FragmentActivity, appearType: Int, toast: Boolean, type: String?) {
        impl?.checkUpdate(activity, appearType, toast, type)
    }

    override fun init(context: Context?) {
    }
}
