/*
 * Declares an ARouter provider contract for checking app updates from a FragmentActivity host.
 */
package cn.welverex.lzm.connector.update

import androidx.fragment.app.FragmentActivity

import com.alibaba.android.arouter.facade.template.IProvider

interface AppUpdateService : IProvider {
    fun checkUpdate(activity: FragmentActivity, appearType: Int, toast: Boolean, type: String?)
}
