/*
 * Shows a Bluetooth screen with two flexbox sections: devices bonded to the phone and devices
 * found by scanning. `setup` builds the top bar, warns when GPS is off, fills the bonded section
 * and asks for the runtime permissions that fit the SDK level. The scan only starts once
 * `onPermissionsGranted` runs. Scan results and connection changes update the shared lists
 * `myDeviceList` and `otherDeviceList`, and each section is redrawn by reusing a growing pool of
 * `BluetoothDeviceStatusView` instances. `onDestroy` removes the scan callback and both listeners
 * that the granted path registered.
 */
package cn.welverex.sbp.ui.setting

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.connector.util.addItemView
import cn.welverex.sbp.R
import cn.welverex.sbp.ble.blemanager.BleManager
import cn.welverex.sbp.ble.blemanager.ScannerCallback
import cn.welverex.sbp.ble.card.BleDevice
import cn.welverex.sbp.ui.widget.BluetoothDeviceStatusView
import cn.welverex.sbp.utils.BleUtil
import com.google.android.flexbox.FlexboxLayout
import com.orhanobut.logger.Logger
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pub.devrel.easypermissions.EasyPermissions
import kotlin.math.abs
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * The route path must match the string passed to `ARouterUtil.navigation` in `lunch`, or
 * navigation will not find this screen.
 */
@Route(path = "/sbp/BluetoothAty")
class BluetoothAty : BaseActivity() {
    /**
     * View pools for the two sections. They grow to the largest list seen, and surplus views are
     * hidden rather than removed, so the shown code never shrinks them.
     */
    private val myDeviceViewList = mutableListOf<BluetoothDeviceStatusView>()
    private val otherDeviceViewList = mutableListOf<BluetoothDeviceStatusView>()

    /** 我绑定的设备 */
    private val myDeviceList = mutableListOf<BleDevice>()

    /** 其他的设备 */
    private val otherDeviceList = mutableListOf<BleDevice>()


    /** 蓝牙连接状态监听 */
    private val connectionStatusListener = object : BleManager.ConnectionStatusListener {
        // Reloads the bonded list, then clears and redraws the scanned section on the UI thread,
        // so results from before the connection change are dropped.
        override fun connected() {
            Log.d(TAG, "connectionStatusListener() 蓝牙已连接 ")
            initMyBoundDevice()
            runOnUiThread {
                otherDeviceList.clear()
                refreshOtherDeviceList()
            }
        }

        // Handled the same way as `connected`: bonded devices are reloaded and scanned results are
        // discarded.
        override fun disconnected() {
            Log.d(TAG, "connectionStatusListener() 蓝牙已断开 ")
            initMyBoundDevice()
            runOnUiThread {
                otherDeviceList.clear()
                refreshOtherDeviceList()
            }
        }

    }

    /** 蓝牙开关状态监听 */
    private val bleEnableListener = object : BleManager.BleEnableListener {
        override fun enable(enable: Boolean) {
            // Makes scanning follow the Bluetooth switch: scanning starts when Bluetooth is turned
            // on and stops when it is turned off.
            if (enable) BleUtil.startScanDevice() else BleUtil.stopScanDevice()
        }
    }

    private val scannerCallback = object : ScannerCallback() {

        override fun onReceiveScanDevice(device: BluetoothDevice?, rssi: Int, scanRecord: ByteArray?) {
            super.onReceiveScanDevice(device, rssi, scanRecord)
            Log.d(TAG, "onReceiveScanDevice() called 发现设备 ${device?.name}")
            // Results accumulate across callbacks, and the contains check below keeps a device
            // from being added twice.
            runOnUiThread {
                // Devices without an address are skipped, but the refresh still runs and shows the
                // current list.
                if (device?.address?.isNotEmpty() == true) {
                    // Each result is stored with the current time as a new `BleDevice`, before the
                    // duplicate check runs.
                    with(BleDevice(device.address, device.name, System.currentTimeMillis())) {
                        if (!otherDeviceList.contains(this)) {
                            otherDeviceList.add(this)
                        }
                    }
                }
                refreshOtherDeviceList()
            }


        }
    }


    override fun setup() {
        setContentView(R.layout.sbp_activity_bluetooth)
        val titleBar = findViewById<QMUITopBarLayout>(R.id.titleBar)
        val topBarRightTextColor = cn.welverex.lzm.common.R.color.c1

        // title
        val tvTitle = TextView(this).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            text = getString(R.string.sbp_blue_aty_title)
            visibility = View.VISIBLE

            // Caps the title at half the screen width, on one line, cut at the end, so long titles
            // cannot reach the side buttons.
            maxWidth = getScreenWidth(context) / 2
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1

            setTextColor(ContextCompat.getColor(context, R.color.c11))
        }
        titleBar.setCenterView(tvTitle)

        // back
        val ibBack = QMUIAlphaImageButton(this).apply {
            layoutParams = RelativeLayout.LayoutParams(context.dp2px(40), context.dp2px(40)).apply { addRule(RelativeLayout.CENTER_VERTICAL) }
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(R.mipmap.navigation_back_white)
            setOnClickListener {
                finish()
            }
            val padding = context.dp2px(10)
            setPadding(padding, padding, padding, padding)
        }
        titleBar.addLeftView(ibBack, cn.welverex.lzm.common.R.id.left_back_icon)

        // explain
        val tvRight = QMUIAlphaTextView(this).apply {
            setTextColor(ContextCompat.getColor(context, topBarRightTextColor))
            text = ""
            visibility = View.GONE
            setPadding(QMUIDisplayHelper.dp2px(context, 20), 0, QMUIDisplayHelper.dp2px(context, 15), 0)
            gravity = Gravity.CENTER_VERTICAL
            setOnClickListener {

            }
        }
        val rightParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT).apply { addRule(RelativeLayout.CENTER_VERTICAL) }
        titleBar.addRightView(tvRight, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // Failures while colouring the bar or making the status bar translucent are only printed,
        // so setup still continues.
        try {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c1))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c1))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        QMUIStatusBarHelper.setStatusBarDarkMode(this)

        QMUITopBarWrapper(ibBack, tvTitle, tvRight, titleBar)


        // The GPS check only shows a dialog. Setup goes on either way, and permissions are still
        // requested.
        if (!BleUtil.gpsIsOPen(this)) {
            //未打开给个提示
            Logger.e("GPS未打开！")
            BleUtil.showDeniedGpsDialog(this)
        }


        // Bonded devices are drawn before any permission request, so this section fills even if
        // the user later denies.
        initMyBoundDevice()


        // On API 31 and up, the newer Bluetooth permissions are requested together with location.
        // From M up to 30, only location is requested. The outcome comes back through
        // `onPermissionsGranted` or `onPermissionsDenied`.
        if (Build.VERSION.SDK_INT >= 31) {
            var needRequestPermission = arrayOf(
                    android.Manifest.permission.BLUETOOTH_CONNECT,
                    android.Manifest.permission.BLUETOOTH_SCAN,
                    android.Manifest.permission.BLUETOOTH_ADVERTISE,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
            )
            //检查权限是否开通，若没有，申请
            EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.scan_need_camera_permission),
                    PERMISSION_REQUEST_BLUETOOTH, *needRequestPermission
            )

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            EasyPermissions.requestPermissions(
                    this, getString(R.string.scan_need_camera_permission),
                    PERMISSION_REQUEST_BLUETOOTH,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.ACCESS_FINE_LOCATION
            )
        } else {
            // No runtime permission step exists here, so setup goes straight to the granted path.
            onPermissionsGranted(PERMISSION_REQUEST_BLUETOOTH, mutableListOf())
        }

    }

    /**
     * The service is bound first, and everything else waits for `serviceConnected`. Inside it, the
     * scan callback is registered before `startScanDevice`, so early results are not missed, and
     * the listeners are attached last.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        BleUtil.bindService(this)
        BleUtil.serviceConnected {
            if (!BleUtil.isBleEnable()) {
                BleUtil.enableBle()
            }
            BleUtil.addScannerCallback(scannerCallback)
            BleUtil.startScanDevice()


            initBleListener()
        }

    }

    /**
     * On denial, no service is bound and no scan is started, so the scanned section stays empty.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        toast("权限被拒绝，无法保存图片")
    }


    private fun initBleListener() {
        // If the LiveData is null, nothing is observed and the progress bar is left as it is. The
        // bar shows only while scanning is on and Bluetooth is enabled; otherwise it is made
        // invisible, keeping its space.
        BleUtil.isScanningLiveData?.observe(this, object : Observer<Boolean> {
            override fun onChanged(isScanning: Boolean) {
                if (isScanning && BleUtil.isBleEnable()) {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                } else {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                }
            }

        })

        // Both listeners added here are removed again in `onDestroy`.
        BleUtil.getBleManager()?.addConnectStatusListener(connectionStatusListener)
        BleUtil.getBleManager()?.addBleEnableListener(bleEnableListener)
    }


    /**
     * 初始化我绑定的设备列表
     */

    private fun initMyBoundDevice() {
        // The list is refilled synchronously before the coroutine starts, so the coroutine reads
        // the current bonded devices.
        myDeviceList.clear()
        val bondedDevices = BleUtil.getBondedDevices()
        myDeviceList.addAll(bondedDevices)

        GlobalScope.launch {
            // The pool is grown off the main thread, but binding and visibility changes run in a
            // main-thread child. `withContext` returns only after that child finishes, so `myList`
            // is filled before it reaches `addItemView`.
            val myList = withContext(Dispatchers.Default) {
                val myList = mutableListOf<View>()
                if (myDeviceList.isEmpty()) {
                    return@withContext myList
                }

                // For example, with 5 devices and 3 pooled views, `diffSize` is 2, so 2 views are
                // added. With 2 devices and 4 views, `diffSize` is -2, so indices 3 and 2 are
                // hidden.
                val diffSize = myDeviceList.size - myDeviceViewList.size
                if (diffSize > 0) {
                    repeat(diffSize) { myDeviceViewList.add(BluetoothDeviceStatusView(this@BluetoothAty)) }
                }

                launch(Dispatchers.Main.immediate) {
                    // hide the surplus views from the end of the list
                    if (diffSize < 0) {
                        repeat(abs(diffSize)) {
                            val hideIndex = myDeviceViewList.size - 1 - it
                            if (hideIndex >= 0) {
                                myDeviceViewList[hideIndex].visibility = View.GONE
                            }
                        }
                    }

                    for (index in 0 until myDeviceList.size) {
                        with(myDeviceViewList[index]) {
                            bind(myDeviceList[index])
                            visibility = View.VISIBLE
                            myList.add(this)
                        }
                    }
                }
                // The list is returned while the child may still be running. It is the same object
                // the child fills.
                myList
            }

            // Only the views bound in this pass are handed to the flexbox. When there are no
            // devices, this is an empty list and the pool is not touched.
            launch(Dispatchers.Main.immediate) {
                findViewById<FlexboxLayout>(R.id.flMyDevice).addItemView(myList)
            }

        }

    }


    /**
     * 刷新其他设备列表
     */
    private fun refreshOtherDeviceList() {
        GlobalScope.launch {
            // Unlike the bonded section, the whole build here runs on the main thread, so the scan
            // lists and pool are only touched from the UI thread.
            val otherList = withContext(Dispatchers.Main.immediate) {
                val otherList = mutableListOf<View>()
                if (otherDeviceList.isEmpty()) {
                    return@withContext otherList

                }

                // Same pooling as the bonded section. For example, 1 scanned device with 3 pooled
                // views gives `diffSize` -2, which hides indices 2 and 1 and binds index 0.
                val diffSize = otherDeviceList.size - otherDeviceViewList.size
                if (diffSize > 0) {
                    repeat(diffSize) { otherDeviceViewList.add(BluetoothDeviceStatusView(this@BluetoothAty)) }
                }

                launch(Dispatchers.Main.immediate) {
                    // hide the surplus views from the end of the list
                    if (diffSize < 0) {
                        repeat(abs(diffSize)) {
                            val hideIndex = otherDeviceViewList.size - 1 - it
                            if (hideIndex >= 0) {
                                otherDeviceViewList[hideIndex].visibility = View.GONE
                            }
                        }
                    }

                    for (index in 0 until otherDeviceList.size) {
                        with(otherDeviceViewList[index]) {
                            bind(otherDeviceList[index])
                            visibility = View.VISIBLE
                            otherList.add(this)
                        }
                    }
                }
                otherList

            }

            // The collected views go to the scanned-devices flexbox once the inner binding step
            // has completed.
            launch(Dispatchers.Main.immediate) {
                findViewById<FlexboxLayout>(R.id.flOtherDevice).addItemView(otherList)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registrations made in `onPermissionsGranted`. If permissions were never
        // granted, these calls only remove entries that were never added.
        BleUtil.removeScannerCallback(scannerCallback)
        BleUtil.getBleManager()?.removeConnectStatusListener(connectionStatusListener)
        BleUtil.getBleManager()?.removeBleEnableListener(bleEnableListener)

    }

    companion object {
        const val IS_STARTUP_AUTO_CARD: String = "is_startup_auto_card_key"
        private const val TAG = "BluetoothAty"
        /**
         * The same code is passed to both permission requests and to the direct granted call used
         * below API M.
         */
        private const val PERMISSION_REQUEST_BLUETOOTH = 0x01
        fun lunch(context: Context) {
            ARouterUtil.navigation(context, "/sbp/BluetoothAty")
        }
    }
}
