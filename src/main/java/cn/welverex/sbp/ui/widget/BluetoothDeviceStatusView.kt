/*
 * A list row for one BleDevice: bind shows the device name and stores the device in tag. The row
 * reads connected only when the device's address matches BleUtil.currentConnectedDevice(). Tapping
 * the row checks GPS first and then either connects to the stored address or asks for Bluetooth to
 * be enabled.
 */
package cn.welverex.sbp.ui.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.sbp.R
import cn.welverex.sbp.ble.card.BleDevice
import cn.welverex.sbp.utils.BleUtil
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.sbp_layout_ble_status.view.*

/**
 * Listing蓝牙设备列表显示连接状态
 */
class BluetoothDeviceStatusView(context: Context, attrSet: AttributeSet? = null) : ConstraintLayout(context, attrSet) {

    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val padding = dp2px(context, 15)
        setPadding(padding, padding, padding, padding)
        setBackgroundResource(R.color.c11)
        LayoutInflater.from(context).inflate(R.layout.sbp_layout_ble_status, this, true)
        this.setOnClickListener {
            // The click acts on the device stored by bind; a row that was never bound ignores
            // taps.
            val data = tag
            if (data is BleDevice) {
                if (!BleUtil.gpsIsOPen(context)) {
                    Logger.e("GPS未打开！")
                    // The GPS dialog and early return need an Activity; any other context falls
                    // through and still tries to connect.
                    if (context is Activity) {
                        BleUtil.showDeniedGpsDialog(context)
                        return@setOnClickListener
                    }
                }

                // When Bluetooth is off, this only requests enabling it, so the user must tap
                // again to connect.
                if (BleUtil.isBleEnable()) {
                    BleUtil.connect(data.address)
                } else {
                    BleUtil.enableBle()
                }
            }
        }
    }

    fun bind(data: BleDevice) {
        tvBluetoothName.text = data.name
        tag = data

        val connectedDevice = BleUtil.currentConnectedDevice()
        if (connectedDevice != null) {
            // With no connected device, every row shows not connected.
            isConnected(data.address == connectedDevice.address)
        } else {
            isConnected(false)
        }
    }

    private fun isConnected(isConnected: Boolean) {
        if (isConnected) {
            tvBluetoothStatus.text = "已连接"
        } else {
            tvBluetoothStatus.text = "未连接"
        }
    }

}
