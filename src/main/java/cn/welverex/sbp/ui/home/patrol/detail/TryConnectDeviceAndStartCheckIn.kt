/*
 * Starts a BLE scan for the nearest NFC reader and shows a search dialog while it connects. After
 * five seconds it closes the dialog if no device is connected, then switches the check-in UI. The
 * dialog's listener shows the disconnect dialog in a dedicated main-thread scope, which the
 * dialog's cancel listener cancels.
 */
package cn.welverex.sbp.ui.home.patrol.detail

import cn.welverex.sbp.dialog.NfcDialog
import cn.welverex.sbp.utils.AutoCheckInStatus
import cn.welverex.sbp.utils.BleUtil
import cn.welverex.sbp.utils.CheckInStatus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal suspend fun PatrolRouteFragment.tryConnectDeviceAndStartCheckInBlock() {
    // 搜索
    BleUtil.startScanAndConnectTheNearestDevice()
    // Each call creates a fresh scope, so cancelling an earlier dialog's scope does not affect
    // this one.
    showDisconnectDialogCoroutineScope = CoroutineScope(Dispatchers.Main + Job())
    searchBleNfcDialog = NfcDialog(true, requireActivity())
    searchBleNfcDialog!!.listener = {
        showDisconnectDialogCoroutineScope?.launch {
            showDisConnectDialog()
        }
    }
    searchBleNfcDialog!!.cancelListener = object : NfcDialog.OnCancelListener {
        override fun cancel() {
            showDisconnectDialogCoroutineScope?.cancel()
        }
    }
    requireActivity()?.apply {
        val f = supportFragmentManager.findFragmentByTag(NfcDialog::class.java.simpleName)
        // Any dialog already shown under the same tag is removed first, so only one is shown.
        if (f is NfcDialog) {
            supportFragmentManager.beginTransaction().remove(f).commitNowAllowingStateLoss()
        }
        searchBleNfcDialog!!.show(supportFragmentManager, NfcDialog::class.java.simpleName)
    }

    // 等5s，还未成功连接的话取消
    delay(5000L)
    if (!BleUtil.isConnectBleNfcDevice()) {
        searchBleNfcDialog!!.dismiss()
    }

    // 是否成功连接
    if (AutoCheckInStatus.checkInStatus == CheckInStatus.OPENED) {
        stopCheckInUI() // 已经开始巡更，关掉巡更
    } else {
        if (BleUtil.isConnectBleNfcDevice()) {
            startCheckInUI()// 已经连接设备，开始巡更
        }
    }
}
