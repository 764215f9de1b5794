/*
 * Hides the soft keyboard for a context, an activity or a given view. A null or non-activity
 * context does nothing. A null view from peekDecorView also returns early, and errors from the
 * input manager are printed.
 */
@file:JvmName("AppUtilsKt")

package cn.welverex.lzm.common.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.FragmentActivity

fun Context?.closeInput() {
    this ?: return
    (this as? FragmentActivity)?.closeInput()
}

fun FragmentActivity.closeInput() {
    closeInput(window.peekDecorView())
}

fun FragmentActivity.closeInput(view: View?) {
    if (view == null) {
        return
    }
    try {
        val mgr = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        mgr.hideSoftInputFromWindow(view.getWindowToken(), 0)
    } catch (e: Exception) {
        e.printStackTrace()
    }

}
