/*
 * Builds the NFC install dialog on the fragment's activity and wires its cancel callback, so
 * cancelling the dialog reports a failed check-in to the fragment.
 */
package cn.welverex.sbp.ui.home.patrol.detail

import cn.welverex.sbp.dialog.NfcDialog2

class InstallNfcDialog(private val fragment: PatrolRouteFragment) : () -> NfcDialog2 {

    override fun invoke(): NfcDialog2 {
        return NfcDialog2.installNfcDialog(fragment.requireActivity())
            .apply {
                onCancelListener = object : NfcDialog2.OnCancelListener {
                    override fun cancel() {
                        fragment.checkInFail()
                    }
                }
            }
    }
}
