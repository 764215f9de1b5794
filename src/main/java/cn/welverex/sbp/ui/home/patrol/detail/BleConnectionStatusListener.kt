/*
 * Reacts to Bluetooth connection changes for PatrolRouteFragment: a connect turns a pending
 * OPENING auto check-in into OPENED and starts the check-in UI once resumed, while a disconnect
 * stops that UI at once.
 */
package cn.welverex.sbp.ui.home.patrol.detail

import androidx.lifecycle.whenResumed

import cn.welverex.sbp.ble.blemanager.BleManager
import cn.welverex.sbp.utils.AutoCheckInStatus
import cn.welverex.sbp.utils.CheckInStatus

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class BleConnectionStatusListener(
    private val fragment: PatrolRouteFragment
) : BleManager.ConnectionStatusListener {

    override fun connected() {
        GlobalScope.launch {
            // Waits until the fragment is resumed, so the dialog and UI changes only run while it
            // is in front.
            fragment.lifecycle.whenResumed {
                // 蓝牙连接成功则取消连接Dialog，然后开启自动打卡
                fragment.searchBleNfcDialog?.dismissAllowingStateLoss()

                // 将“断开连接”的 Dialog 的协程取消
                fragment.showDisconnectDialogCoroutineScope?.cancel()
                fragment.autoCheckInCoroutineScope?.cancel()

                // OPENING is set by the click listener before connecting, so after this step both
                // cases start the UI.
                if (AutoCheckInStatus.checkInStatus == CheckInStatus.OPENING) {
                    AutoCheckInStatus.checkInStatus = CheckInStatus.OPENED
                }

                if (AutoCheckInStatus.checkInStatus == CheckInStatus.OPENED) {
                    fragment.startCheckInUI()
                }
            }
        }
    }

    override fun disconnected() {
        fragment.stopCheckInUI()
    }
}
