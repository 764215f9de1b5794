/*
 * Reopens the order detail screen when a dialog is dismissed, unless activity is already
 * finishing. Nothing happens if dialogActivity is null.
 */
package cn.welverex.sbp.utils

import android.app.Activity
import android.content.DialogInterface
import cn.welverex.sbp.ui.home.order.SbpOrderDetailAty

class OrderDismissListener(
    private val activity: Activity,
    private val msg: String,
    private val dialogActivity: Activity?
) :
    DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        if (activity.isFinishing) return
        dialogActivity?.let {
            SbpOrderDetailAty.lunch(it, "", "", true)
        }
    }
}
