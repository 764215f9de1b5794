/*
 * Dialog dismiss listener that runs its dismiss callback when the dialog closes, unless the
 * activity is already finishing.
 */
package cn.welverex.sbp.utils

import android.app.Activity
import android.content.DialogInterface

class AutoDismissListener1(
    val activity: Activity,
    val msg: String,
    val dismiss: () -> Unit
) : DialogInterface.OnDismissListener {

    override fun onDismiss(di: DialogInterface) {
        if (activity.isFinishing) {
            return
        }
        dismiss()
    }

}
