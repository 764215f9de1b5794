/*
 * Dialog dismiss listener calling its dismiss lambda after the dialog closes, except when the
 * given activity is already in finishing state.
 */
package cn.welverex.sbp.utils

import android.app.Activity
import android.content.DialogInterface

class AutoDismissListener22(
    val activity: Activity,
    val msg: String,
    val dismiss: () -> Unit
) :
    DialogInterface.OnDismissListener {

    override fun onDismiss(di: DialogInterface) {
        if (activity.isFinishing) {
            return
        }
        dismiss()
    }

}
