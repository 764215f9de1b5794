package cn.welverex.sbp.ble.blemanager

import android.bluetooth.BluetoothDevice

/**
 * 蓝牙扫描回调: hears each device that a scan of [BleManager] finds.
 */
abstract class ScannerCallback {

    /**
     * A device seen by the scan, with its signal strength and advertisement bytes.
     */
    open fun onReceiveScanDevice(device: BluetoothDevice?, rssi: Int, scanRecord: ByteArray?) {
    }
}
