/*
 * Action that asks the NFC device to start automatic card search and logs whether the request
 * succeeded.
 */
package cn.welverex.sbp.utils

import android.util.Log
import cn.welverex.sbp.ble.devicemanager.BleNfcDevice
import cn.welverex.sbp.ble.exception.DeviceNoResponseException

internal class AutoSearchCardAction(private val bleNfcDevice: BleNfcDevice?) : () -> Unit {

    override fun invoke() {
        try {
            Log.d("BleUtil", "startAutoSearchCard() called " + "自动寻卡状态 " + bleNfcDevice?.isAutoSearchCard)
            // A null device gives null here, which falls through to the else branch.
            val startAutoSearchCard = bleNfcDevice?.startAutoSearchCard(20.toByte(), 2.toByte())
            if (startAutoSearchCard == true) {
                Log.d("BleUtil", "startAutoSearchCard() called " + "自动寻卡已打开")
            } else {
                Log.d("BleUtil", "startAutoSearchCard() called " + "自动寻卡已关闭")

                // On failure, this log line repeats the start request, so the second attempt
                // happens as part of building the message.
                Log.d("BleUtil", "startAutoSearchCard() called " + "自动寻卡状态 -- " + bleNfcDevice?.startAutoSearchCard(20.toByte(), 2.toByte()))
            }
        } catch (e: DeviceNoResponseException) {
            e.printStackTrace()
        }
    }

}
