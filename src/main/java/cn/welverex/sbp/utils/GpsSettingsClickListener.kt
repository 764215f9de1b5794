/*
 * Dialog button handler that opens the system location settings screen from the given activity.
 */
package cn.welverex.sbp.utils

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings

internal class GpsSettingsClickListener(private val context: Activity) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        // Request code 0 identifies this launch when the result comes back to the activity.
        context.startActivityForResult(intent, 0)
    }
}
