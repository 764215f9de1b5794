/*
 * Runs after a Bluetooth device connects. It blocks the calling thread for the wait, then reads
 * the shared swipe state.
 */
package cn.welverex.sbp.utils

/**
 * 延迟 500ms 后，若已开启刷卡则打开自动寻卡
 */
internal object OnConnectBtDeviceAction : () -> Unit {

    override fun invoke() {
        try {
            Thread.sleep(500)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        try {
            if (AutoCheckInStatus.checkInStatus == CheckInStatus.OPENED) {
                BleUtil.startAutoSearchCard(BleUtil.bleNfcDevice)
            }
        } catch (e: Exception) {
            // Device errors are printed and not rethrown.
            e.printStackTrace()
        }
    }
}
