/*
 * Forwards every click unchanged to the wrapped listener.
 */
package cn.welverex.sbp.utils

import android.view.View

class ClickDelegate(private val listener: View.OnClickListener) : View.OnClickListener {
    override fun onClick(v: View?) {
        listener.onClick(v)
    }
}
