/*
 * Click listener that finishes the held activity on any click.
 */
package cn.welverex.sbp.utils

import android.view.View
import cn.welverex.lzm.common.ui.BaseActivity

class SbpBarFinishClickListener(private val activity: BaseActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }
}

/**
 * Another name for the same class, so either name builds the same listener.
 */
typealias SbpBackClickListener = SbpBarFinishClickListener
