/*
 * Runs at most one LE scan and one GATT connection at a time. Scan state lives in
 * mIsScanningLiveData, which startScan and stopScan both check first. The connection lives in
 * gatt, set when a connect starts, and in connectedDevice, set only when the link reports
 * connected. A receiver registered at construction follows the Bluetooth switch, and switching off
 * clears both scan and connection.
 */
package cn.welverex.sbp.ble.blemanager

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 蓝牙管理: the Bluetooth switch, scanning and the connection to a card reader, all through
 * Android's BluetoothAdapter, BluetoothLeScanner and GATT (Robolectric's shadows drive them in
 * tests). What the reader says over the link is the stand-in BleNfcDevice.
 * Listeners are called on the main thread.
 */
@SuppressLint("MissingPermission")
class BleManager(context: Context) {

    /**
     * 蓝牙开关状态监听
     */
    interface BleEnableListener {
        fun enable(enable: Boolean)
    }

    /**
     * 蓝牙连接状态监听
     */
    interface ConnectionStatusListener {
        fun connected()
        fun disconnected()
    }

    /**
     * The application context, so a long-lived manager does not hold on to an activity.
     */
    private val context: Context = context.applicationContext
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Fetched anew on each read. It is null on a device without Bluetooth, and most calls then
     * return early.
     */
    val bluetoothAdapter: BluetoothAdapter?
        get() = context.getSystemService(BluetoothManager::class.java)?.adapter

    private val bleEnableListeners = CopyOnWriteArrayList<BleEnableListener>()
    private val connectStatusListeners = CopyOnWriteArrayList<ConnectionStatusListener>()
    private val scannerCallbacks = CopyOnWriteArrayList<ScannerCallback>()

    private val mIsScanningLiveData = MutableLiveData(false)

    /** 是否正在扫描 */
    val isScanningLiveData: LiveData<Boolean> get() = mIsScanningLiveData

    /**
     * Volatile because GATT callbacks arrive on a binder thread, while connect and disconnect run
     * on the caller's thread.
     */
    @Volatile
    private var gatt: BluetoothGatt? = null

    /** 当前连接的设备, null when none is connected */
    @Volatile
    var connectedDevice: BluetoothDevice? = null
        private set

    private val stopScanRunnable = Runnable { stopScan() }

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            for (callback in scannerCallbacks) {
                // scanRecord can be null, and the raw bytes are then passed on as null.
                callback.onReceiveScanDevice(result.device, result.rssi, result.scanRecord?.bytes)
            }
        }

        override fun onScanFailed(errorCode: Int) {
            Log.e(TAG, "onScanFailed() errorCode = $errorCode")
            // Clears the scanning flag so the startScan guard does not block the next scan.
            setScanning(false)
        }
    }

    private val gattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            // Only a connected state with a success status counts; a connected state with an error
            // status falls to the branch below.
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                this@BleManager.gatt = gatt
                connectedDevice = gatt.device
                mainHandler.post { connectStatusListeners.forEach { it.connected() } }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                gatt.close()
                // Only the current gatt, or an empty field, clears the state, so a late callback
                // from an earlier, replaced connection leaves the new one alone.
                if (this@BleManager.gatt === gatt || this@BleManager.gatt == null) {
                    this@BleManager.gatt = null
                    onDisconnected()
                }
            }
        }
    }

    private val stateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing extra reads as ERROR and, like the turning-on and turning-off states,
            // matches no branch.
            when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                BluetoothAdapter.STATE_ON -> bleEnableListeners.forEach { it.enable(true) }
                BluetoothAdapter.STATE_OFF -> {
                    // The switch going off ends the scan and the connection with it.
                    stopScan()
                    gatt?.close()
                    gatt = null
                    onDisconnected()
                    bleEnableListeners.forEach { it.enable(false) }
                }
            }
        }
    }

    init {
        this.context.registerReceiver(stateReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
    }

    fun isBleEnable(): Boolean = bluetoothAdapter?.isEnabled == true

    /**
     * 打开蓝牙; where the app may not switch it on itself, the system asks the user.
     */
    fun enableBle() {
        val adapter = bluetoothAdapter ?: return
        // enable() is deprecated and can return false or throw SecurityException; in either case
        // the system's enable request is started, with NEW_TASK because the context is not an
        // activity.
        @Suppress("DEPRECATION")
        val enabling = try {
            adapter.enable()
        } catch (e: SecurityException) {
            false
        }
        if (!enabling) {
            context.startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    /**
     * connectedDevice is set only by the connected callback, so this stays false while a
     * connection is still being made.
     */
    fun isConnected(): Boolean = connectedDevice != null

    /** Devices Android has bonded with. */
    fun getBondedDevices(): Set<BluetoothDevice> = try {
        bluetoothAdapter?.bondedDevices ?: emptySet()
    } catch (e: SecurityException) {
        emptySet()
    }

    /**
     * 开始扫描, for [scanPeriod] ms; a scan already running goes on.
     */
    fun startScan(scanPeriod: Long = SCAN_PERIOD) {
        if (mIsScanningLiveData.value == true) return
        // Returns quietly when the adapter is missing or off. No filters or settings are passed,
        // so every advertising device is reported.
        val scanner = bluetoothAdapter?.takeIf { it.isEnabled }?.bluetoothLeScanner ?: return
        try {
            scanner.startScan(scanCallback)
        } catch (e: SecurityException) {
            Log.e(TAG, "startScan() ", e)
            return
        }
        setScanning(true)
        // Any earlier pending stop is removed first, so only one stop is ever scheduled; with the
        // default period, stopScan runs on the main thread 10 000 ms later.
        mainHandler.removeCallbacks(stopScanRunnable)
        mainHandler.postDelayed(stopScanRunnable, scanPeriod)
    }

    /** 停止扫描 */
    fun stopScan() {
        // Removed even when no scan runs, so nothing stays pending.
        mainHandler.removeCallbacks(stopScanRunnable)
        if (mIsScanningLiveData.value != true) return
        try {
            // When the switch is already off, the scanner is not called, but the flag below is
            // still cleared.
            bluetoothAdapter?.takeIf { it.isEnabled }?.bluetoothLeScanner?.stopScan(scanCallback)
        } catch (e: SecurityException) {
            Log.e(TAG, "stopScan() ", e)
        }
        setScanning(false)
    }

    /**
     * 连接设备 at [address]; a connection to another device is closed first.
     */
    fun connect(address: String) {
        val adapter = bluetoothAdapter ?: return
        // checkBluetoothAddress accepts only upper-case hex, so "aa:bb:cc:dd:ee:ff" is dropped
        // without any call. Any address is also dropped while the switch is off.
        if (!BluetoothAdapter.checkBluetoothAddress(address) || !adapter.isEnabled) return
        // Only a device already reported connected returns early; an address that is still
        // connecting is disconnected and dialled again.
        if (connectedDevice?.address == address) return
        stopScan()
        disconnect()
        try {
            // autoConnect false asks for a direct connection. The gatt is stored at once, while
            // connectedDevice waits for the callback.
            gatt = adapter.getRemoteDevice(address)
                    .connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
        } catch (e: SecurityException) {
            Log.e(TAG, "connect() ", e)
        }
    }

    /** 断开连接 */
    fun disconnect() {
        val current = gatt ?: return
        // Cleared before closing, so a callback that still arrives for this gatt finds the field
        // empty and only reaches onDisconnected, whose guard makes a second call do nothing.
        gatt = null
        try {
            current.disconnect()
        } catch (e: SecurityException) {
            Log.e(TAG, "disconnect() ", e)
        }
        current.close()
        onDisconnected()
    }

    private fun onDisconnected() {
        // Notifies only when a device had been reported connected, so a failed attempt or a
        // repeated call fires nothing.
        if (connectedDevice == null) return
        connectedDevice = null
        mainHandler.post { connectStatusListeners.forEach { it.disconnected() } }
    }

    private fun setScanning(scanning: Boolean) {
        // LiveData.setValue needs the main thread, so other threads post the value, which arrives
        // later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mIsScanningLiveData.value = scanning
        } else {
            mIsScanningLiveData.postValue(scanning)
        }
    }

    fun addBleEnableListener(listener: BleEnableListener) {
        if (!bleEnableListeners.contains(listener)) bleEnableListeners.add(listener)
    }

    fun removeBleEnableListener(listener: BleEnableListener) {
        bleEnableListeners.remove(listener)
    }

    fun addConnectStatusListener(listener: ConnectionStatusListener) {
        if (!connectStatusListeners.contains(listener)) connectStatusListeners.add(listener)
    }

    fun removeConnectStatusListener(listener: ConnectionStatusListener) {
        connectStatusListeners.remove(listener)
    }

    fun addScannerCallback(callback: ScannerCallback) {
        if (!scannerCallbacks.contains(callback)) scannerCallbacks.add(callback)
    }

    fun removeScannerCallback(callback: ScannerCallback) {
        scannerCallbacks.remove(callback)
    }

    companion object {
        private const val TAG = "BleManager"

        /** 扫描时长 */
        const val SCAN_PERIOD = 10_000L
    }
}
