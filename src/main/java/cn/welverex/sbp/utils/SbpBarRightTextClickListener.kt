/*
 * Forwards each click to the supplied callback, passing the clicked view.
 */
package cn.welverex.sbp.utils

import android.view.View

class SbpBarRightTextClickListener(
    private val rightTextClick: (View) -> Unit
) : View.OnClickListener {
    override fun onClick(v: View) {
        rightTextClick.invoke(v)
    }
}
