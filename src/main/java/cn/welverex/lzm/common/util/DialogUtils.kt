/*
 * Shows a DialogFragment of type T under a tag equal to T's simple class name, first removing any
 * T already held under that tag so only one instance stays. The caller's lambda does the actual
 * showing on the activity's fragment manager. The Context variant does nothing for a null receiver
 * or one that is not a FragmentActivity.
 */
package cn.welverex.lzm.common.util

import android.content.Context
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/**
 * 显示Dialog
 */
inline fun <reified T : DialogFragment> Context?.showDialogFragment(
    crossinline show: FragmentManager.(tag: String) -> Unit
) {
    val activity = this ?: return
    if (activity is FragmentActivity) {
        val tag = T::class.java.simpleName
        (activity.supportFragmentManager.findFragmentByTag(tag) as? T)?.run {
            // The removal runs synchronously, so the old instance is gone before show adds the new
            // one under the same tag, even after state has been saved.
            activity.supportFragmentManager.beginTransaction()
                .remove(this)
                .commitNowAllowingStateLoss()
        }
        show(activity.supportFragmentManager, tag)
    }
}

/**
 * 显示Dialog
 */
inline fun <reified T : DialogFragment> FragmentActivity?.showDialogFragment(
    crossinline show: FragmentManager.(tag: String) -> Unit
) {
    val activity = this ?: return
    val tag = T::class.java.simpleName
    (activity.supportFragmentManager.findFragmentByTag(tag) as? T)?.run {
        activity.supportFragmentManager.beginTransaction()
            .remove(this)
            .commitNowAllowingStateLoss()
    }
    show(activity.supportFragmentManager, tag)
}
