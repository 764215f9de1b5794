/*
 * Holds the app's single BleManager and card reader and routes Bluetooth work through them.
 * bindService creates both on its first call, wires the connection and card-search listeners, then
 * runs the actions that serviceConnected queued while nothing was bound. Each connection is
 * recorded first in a JSON list under BOUND_DEVICES_KEY. getBondedDevices merges that list with
 * Android's bonded devices, and the nearest-device scan uses the result to choose what to connect.
 * Card numbers read in readWriteCardDemo are stored in readCardNumber and posted to the registered
 * ReadCardDataListeners on the main thread. Most other calls forward to bleManager and do nothing
 * before bindService.
 */
package cn.welverex.sbp.utils

import android.app.Activity
import android.app.AlertDialog
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.LiveData
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.sbp.ble.blemanager.BleManager
import cn.welverex.sbp.ble.blemanager.ScannerCallback
import cn.welverex.sbp.ble.card.BleDevice
import cn.welverex.sbp.ble.devicemanager.BleNfcDevice
import cn.welverex.sbp.ble.devicemanager.DeviceManager
import com.google.gson.Gson
import kotlin.jvm.internal.Ref

/**
 * 蓝牙读卡器工具: one BleManager and its card reader for the whole app. bindService brings them
 * up in the app's process and then runs what waits in serviceConnected. A reader this app has
 * connected is kept as one of "my devices" (JSON in SpAccessor). Card numbers come from the
 * reader (the stand-in BleNfcDevice, see its putCard) to the ReadCardDataListeners, on the main
 * thread.
 */
object BleUtil {
    private const val TAG = "BleUtil"
    /**
     * The SpAccessor key for the saved device list. readBoundDevices and saveBoundDevice share it,
     * so renaming it loses the stored list.
     */
    private const val BOUND_DEVICES_KEY = "sbp_ble_bound_devices"

    /** 扫描后挑选最近设备的时长 */
    private const val NEAREST_SCAN_WINDOW = 2_000L

    /**
     * Delivers card numbers on the main thread and times the end of the nearest-device scan.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Actions waiting for bindService; the list is emptied every time bindService runs.
     */
    private val serviceConnectedActions = mutableListOf<() -> Unit>()
    /**
     * Built on first use by ReadCardDataListenerListProvider and shared by the add and remove
     * methods and readWriteCardDemo.
     */
    private val readCardListeners by lazy(ReadCardDataListenerListProvider)

    /**
     * Null until the first bindService and never cleared here. Its nullness is what
     * serviceConnected and the forwarding methods test.
     */
    var bleManager: BleManager? = null
        private set

    var bleNfcDevice: BleNfcDevice? = null
        private set

    /** 最近一次读到的卡号 */
    @Volatile
    var readCardNumber: String? = null
        private set

    /**
     * Null before bindService, so observers must handle a missing LiveData.
     */
    val isScanningLiveData: LiveData<Boolean>?
        get() = bleManager?.isScanningLiveData

    /** Property form of [isBleEnable], as some callers read it. */
    val isBleEnable: Boolean
        /**
         * These JVM names keep the property getters from clashing with the functions of the same
         * name, which the getters call.
         */
        @JvmName("isBleEnableValue") get() = isBleEnable()

    /** Property form of [isConnected]. */
    val isConnected: Boolean
        @JvmName("isConnectedValue") get() = isConnected()

    /** Property form of [isConnectBleNfcDevice]. */
    val isConnectBleNfcDevice: Boolean
        @JvmName("isConnectBleNfcDeviceValue") get() = isConnectBleNfcDevice()

    private val connectionStatusListener = object : BleManager.ConnectionStatusListener {
        override fun connected() {
            // The device is saved on the callback's thread first; OnConnectBtDeviceAction then
            // runs on a new thread.
            bleManager?.connectedDevice?.let { saveBoundDevice(it) }
            Thread(OnConnectBtDeviceAction).start()
        }

        override fun disconnected() {
        }
    }

    private val rfnSearchCardListener = object : DeviceManager.onReceiveRfnSearchCardListener {
        override fun onReceiveRfnSearchCard(cardType: Int) {
            // Each search report builds a new OnReceiveRfnSearchCardAction with its own fresh
            // Ref.BooleanRef, so no flag carries over between reports.
            OnReceiveRfnSearchCardAction(Ref.BooleanRef(), cardType).invoke()
        }
    }

    /**
     * The JVM name keeps this function apart from the bleManager property's own getter.
     */
    @JvmName("bleManagerOrNull")
    fun getBleManager(): BleManager? = bleManager

    /**
     * 绑定蓝牙服务: makes the manager and the reader once; later calls find them made.
     */
    fun bindService(context: Context) {
        // Guards the one-time setup. When a manager already exists, only the queued actions run.
        if (bleManager == null) {
            val manager = BleManager(context)
            manager.addConnectStatusListener(connectionStatusListener)
            // The reader is given a check on this manager's connection and reports found cards to
            // rfnSearchCardListener.
            bleNfcDevice = BleNfcDevice { manager.isConnected() }.apply {
                mOnReceiveRfnSearchCardListener = rfnSearchCardListener
            }
            // Assigned after the reader is set, so whenever bleManager is non-null, bleNfcDevice
            // is too.
            bleManager = manager
        }
        // The queue is copied and emptied before any action runs, so a later bindService does not
        // run those actions a second time.
        val actions = serviceConnectedActions.toList()
        serviceConnectedActions.clear()
        actions.forEach { it() }
    }

    /**
     * Runs [action] once the service is bound: now if it is, else at the next bindService.
     */
    fun serviceConnected(action: () -> Unit) {
        // Before the first bindService, actions wait in order; after it, they run at once on the
        // caller's thread.
        if (bleManager != null) action() else serviceConnectedActions.add(action)
    }

    /**
     * Comparing with true turns an unbound manager into false instead of an error; isConnected
     * does the same.
     */
    fun isBleEnable(): Boolean = bleManager?.isBleEnable() == true

    fun enableBle() {
        bleManager?.enableBle()
    }

    fun isConnected(): Boolean = bleManager?.isConnected() == true

    /** 是否连接了读卡器 */
    fun isConnectBleNfcDevice(): Boolean = bleNfcDevice != null && isConnected()

    fun connect(address: String) {
        bleManager?.connect(address)
    }

    /**
     * Null when unbound or not connected; the name is read the same way as in toBleDevice.
     */
    fun currentConnectedDevice(): BleDevice? = bleManager?.connectedDevice?.let { toBleDevice(it) }

    /**
     * 我的设备: the readers this app has connected, then those Android has bonded with.
     */
    fun getBondedDevices(): List<BleDevice> {
        // Starts from the app's own list, with the newest connection first, then appends each
        // Android-bonded device that is not equal to one already in it.
        val devices = readBoundDevices()
        bleManager?.getBondedDevices()?.forEach {
            val device = toBleDevice(it)
            if (!devices.contains(device)) devices.add(device)
        }
        return devices
    }

    fun startScanDevice() {
        bleManager?.startScan()
    }

    fun stopScanDevice() {
        bleManager?.stopScan()
    }

    /**
     * Scans for a moment, then connects the strongest of my devices seen, or, when none of mine
     * is seen and I have none, the strongest device seen.
     */
    fun startScanAndConnectTheNearestDevice() {
        // Does nothing before bindService or while a device is already connected.
        val manager = bleManager ?: return
        if (manager.isConnected()) return
        // Maps each address to the latest RSSI seen; a device reported several times keeps its
        // last reading.
        val seen = mutableMapOf<String, Int>()
        val callback = object : ScannerCallback() {
            override fun onReceiveScanDevice(device: BluetoothDevice?, rssi: Int, scanRecord: ByteArray?) {
                val address = device?.address ?: return
                // The lock is shared with the delayed block below, which may run on a different
                // thread from the scan callback.
                synchronized(seen) { seen[address] = rssi }
            }
        }
        manager.addScannerCallback(callback)
        // Stopping first restarts any scan already running, so the results come from a scan that
        // starts now.
        manager.stopScan()
        manager.startScan()
        // After NEAREST_SCAN_WINDOW ms on the main thread, the callback is removed and the scan is
        // stopped before a device is chosen.
        mainHandler.postDelayed({
            manager.removeScannerCallback(callback)
            manager.stopScan()
            // Mine covers both the saved list and Android's bonded devices, read at the moment the
            // window ends.
            val mine = getBondedDevices().map { it.address }.toSet()
            val candidates = synchronized(seen) { seen.toMap() }
                    .filterKeys { mine.isEmpty() || it in mine }
            // For example, with A at -60, B at -45 and C at -70: mine {A, C} connects A, an empty
            // mine connects B, and mine {D} connects nothing. When nothing is seen, nothing is
            // connected.
            candidates.maxByOrNull { it.value }?.let { manager.connect(it.key) }
        }, NEAREST_SCAN_WINDOW)
    }

    /**
     * This and the following forwarders drop the callback or listener when called before
     * bindService; nothing is queued for later.
     */
    fun addScannerCallback(callback: ScannerCallback) {
        bleManager?.addScannerCallback(callback)
    }

    fun removeScannerCallback(callback: ScannerCallback) {
        bleManager?.removeScannerCallback(callback)
    }

    fun addEnableListener(listener: BleManager.BleEnableListener) {
        bleManager?.addBleEnableListener(listener)
    }

    fun removeEnableListener(listener: BleManager.BleEnableListener) {
        bleManager?.removeBleEnableListener(listener)
    }

    fun addConnectStatusListener(listener: BleManager.ConnectionStatusListener) {
        bleManager?.addConnectStatusListener(listener)
    }

    fun removeConnectStatusListener(listener: BleManager.ConnectionStatusListener) {
        bleManager?.removeConnectStatusListener(listener)
    }

    fun addReadCardListener(listener: ReadCardDataListener) {
        // Ignores a listener that is already registered, so each listener is called once per card.
        if (!readCardListeners.contains(listener)) readCardListeners.add(listener)
    }

    fun removeReadCardListener(listener: ReadCardDataListener) {
        readCardListeners.remove(listener)
    }

    /** 开启自动寻卡 */
    fun startAutoSearchCard(device: BleNfcDevice?) {
        AutoSearchCardAction(device).invoke()
    }

    /** 关闭自动寻卡 */
    fun stopAutoSearchCard() {
        val device = bleNfcDevice ?: return
        // Stops nothing unless the reader exists and the manager is connected. Any exception from
        // the reader is printed and swallowed.
        if (!isConnectBleNfcDevice()) return
        try {
            device.stoptAutoSearchCard(AutoSearchCardLogListener)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 读卡: reads the number of the card the reader found and hands it to the read-card
     * listeners. Returns false when there is no number.
     */
    fun readWriteCardDemo(cardType: Int, device: BleNfcDevice): Boolean {
        // Reads from the device passed in, not from bleNfcDevice.
        val number = device.readCardNumber()
        Log.d(TAG, "readWriteCardDemo() cardType = $cardType, number = $number")
        // A null or empty number leaves readCardNumber as it was and tells no listener.
        if (number.isNullOrEmpty()) return false
        // Set before the post, so a listener that reads readCardNumber sees this number; @Volatile
        // makes the new value visible on other threads.
        readCardNumber = number
        // Listeners run later on the main thread, whatever thread called this. The list is read
        // when the post runs, so a listener removed by then is skipped.
        mainHandler.post { readCardListeners.forEach { it.receiverData(number) } }
        return true
    }

    /**
     * 定位服务是否打开: BLE scans find nothing without it.
     */
    fun gpsIsOPen(context: Context): Boolean {
        // Returns false when the system service is missing or is not a LocationManager.
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        // Either the GPS provider or the network provider counts as on.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /**
     * 提示打开定位, with a way to the location settings.
     */
    fun showDeniedGpsDialog(context: Activity) {
        AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("搜索蓝牙设备需要打开定位服务，是否前往设置？")
                .setPositiveButton("去设置", GpsSettingsClickListener(context))
                .setNegativeButton("取消", GpsDenyClickListener)
                .create()
                .show()
    }

    private fun toBleDevice(device: BluetoothDevice): BleDevice {
        // Reading the name can throw SecurityException when the Bluetooth permission is missing;
        // the device is then kept with an empty name.
        val name = try {
            device.name
        } catch (e: SecurityException) {
            null
        }
        // Stamped with the current time at conversion.
        return BleDevice(device.address, name ?: "", System.currentTimeMillis())
    }

    private fun readBoundDevices(): ArrayList<BleDevice> {
        val json = SpAccessor.getString(BOUND_DEVICES_KEY, "")
        // No stored value gives an empty, mutable list that getBondedDevices can append to;
        // malformed JSON or a null parse gives the same.
        if (json.isEmpty()) return ArrayList()
        return try {
            Gson().fromJson<ArrayList<BleDevice>>(json, BondedDeviceListToken().type) ?: ArrayList()
        } catch (e: Exception) {
            ArrayList()
        }
    }

    private fun saveBoundDevice(device: BluetoothDevice) {
        val json = SpAccessor.getString(BOUND_DEVICES_KEY, "")
        val saved: ArrayList<BleDevice> = if (json.isEmpty()) ArrayList() else try {
            Gson().fromJson<ArrayList<BleDevice>>(json, SavedBoundDeviceListToken().type) ?: ArrayList()
        } catch (e: Exception) {
            ArrayList()
        }
        val bleDevice = toBleDevice(device)
        // Any entry equal to this device is taken out and the device is put first, so the list
        // runs from the latest connection back. The whole list is then written back as JSON.
        saved.remove(bleDevice)
        saved.add(0, bleDevice)
        SpAccessor.put(BOUND_DEVICES_KEY, Gson().toJson(saved))
    }
}
