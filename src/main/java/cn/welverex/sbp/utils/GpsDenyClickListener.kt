/*
 * Dialog button handler with an empty body, so pressing the button runs no code here.
 */
package cn.welverex.sbp.utils

import android.content.DialogInterface

internal object GpsDenyClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
