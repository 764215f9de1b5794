/*
 * Builds the PendingIntent that NFC foreground dispatch delivers tags through, reopening
 * PatrolDetailAty as single-top from NfcDialog2's activity.
 */
package cn.welverex.sbp.ui.home.patrol.detail

import android.app.PendingIntent
import android.content.Intent
import android.os.Build

import cn.welverex.sbp.dialog.NfcDialog2

private object NfcPendingIntentFactory : () -> PendingIntent {
    override fun invoke(): PendingIntent {
        // From Android 12 (S) a mutability flag is required, and it must be mutable so the system
        // can add the tag data; older versions take no flag.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getActivity(
                NfcDialog2.mActivity,
                0,
                Intent(NfcDialog2.mActivity, PatrolDetailAty::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PendingIntent.FLAG_MUTABLE
                //要注意：这里不是“FLAG_IMMUTABLE”
            )
        } else {
            PendingIntent.getActivity(
                NfcDialog2.mActivity,
                0,
                Intent(NfcDialog2.mActivity, PatrolDetailAty::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                0
            )
        }
    }
}
