/*
 * Returning true marks each long press as handled, so the default long-press handling does not
 * run.
 */
package cn.welverex.lzm.web.fragment

import android.view.View

// Consumes every long press on the web view.
internal object WebViewLongClickListener : View.OnLongClickListener {

    override fun onLongClick(view: View?): Boolean {
        return true
    }
}
