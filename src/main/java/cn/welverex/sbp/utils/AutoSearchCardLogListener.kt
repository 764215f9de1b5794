/*
 * Stateless callback that writes the reported flag to the debug log under the BleUtil tag and does
 * nothing else.
 */
package cn.welverex.sbp.utils

import android.util.Log
import cn.welverex.sbp.ble.devicemanager.DeviceManager

/**
 * 记录关闭自动寻卡结果的监听器。
 */
internal object AutoSearchCardLogListener : DeviceManager.onReceiveAutoSearchCardListener {

    override fun onReceiveAutoSearchCard(isAutoSearchCard: Boolean) {
        Log.d("BleUtil", "stopAutoSearchCard() " + isAutoSearchCard)
    }
}
