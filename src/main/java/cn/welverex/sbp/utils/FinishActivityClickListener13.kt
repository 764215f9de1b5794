/*
 * Closes the given activity whenever the view this listener is attached to is clicked.
 */
package cn.welverex.sbp.utils

import android.view.View

import cn.welverex.lzm.common.ui.BaseActivity

class FinishActivityClickListener13(private val activity: BaseActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        activity.finish()
    }
}
