/*
 * Opens the order detail screen from the given activity with two empty strings and true whenever
 * the dialog is dismissed, unless aty is already finishing.
 */
package cn.welverex.sbp.utils

import android.app.Activity
import android.content.DialogInterface
import cn.welverex.sbp.ui.home.order.SbpOrderDetailAty

class OrderDetailDismissListener(
    private val aty: Activity,
    private val msg: String,
    private val activity: Activity
) : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface?) {
        if (aty.isFinishing) return
        SbpOrderDetailAty.lunch(activity, "", "", true)
    }
}
