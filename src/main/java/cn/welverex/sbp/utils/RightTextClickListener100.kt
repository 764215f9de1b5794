/*
 * Passes a click to the stored callback, asserting that the clicked view is non-null.
 */
package cn.welverex.sbp.utils

import android.view.View

class RightTextClickListener100(private val rightTextClick: ((View) -> Unit)) : View.OnClickListener {
    override fun onClick(view: View?) {
        rightTextClick(view!!)
    }
}
