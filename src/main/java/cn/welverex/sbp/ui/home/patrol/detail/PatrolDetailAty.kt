/*
 * Shows one patrol record on two swipeable tab pages: a detail page and a route page. Each page
 * gets a callback that refreshes the other page and can switch to it. The route page can also
 * start the Bluetooth permission request, which leads to a device scan through BleUtil. Setup
 * binds the BleUtil service and registers connection and enable listeners once it is connected,
 * and onDestroy removes them. The right icon in the top bar tracks the connection state, and form
 * header and footer views come from the detail page.
 */
package cn.welverex.sbp.ui.home.patrol.detail

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Build
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.fragment.LateInitFragment
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.connector.form.FormDetailHelper
import cn.welverex.sbp.R
import cn.welverex.sbp.ble.blemanager.BleManager
import cn.welverex.sbp.ble.blemanager.ScannerCallback
import cn.welverex.sbp.ui.setting.BluetoothAty
import cn.welverex.sbp.utils.BleUtil

import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.orhanobut.logger.Logger
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import pub.devrel.easypermissions.EasyPermissions

@Route(path = "/sbp/PatrolDetailAty")
class PatrolDetailAty : BaseActivity(), FormDetailHelper {

    /**
     * Read on first access and cached, so a later intent with a different "id_key" does not change
     * it. A missing extra gives an empty string, which both pages receive.
     */
    private val id by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        intent?.getStringExtra("id_key") ?: ""
    }

    /**
     * Assigned in setup; any showTopBarRightIcon call before that throws, because the property is
     * still uninitialized.
     */
    private lateinit var topBar: QMUITopBarWrapper

    /**
     * Handed to the detail page so it can refresh the route page; a true argument also switches
     * the pager to index 1, the route page in the fragments order.
     */
    private val toRefreshRoute: (Boolean) -> Unit = { jump ->
        routeFragment.refreshData()
        if (jump) {
            findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(1)
        }
    }
    /**
     * Handed to the route page; a true argument also switches to index 0, the detail page.
     */
    private val toRefreshDetail: (Boolean) -> Unit = { jump ->
        detailFragment.refreshData()
        if (jump) {
            findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(0)
        }
    }

    /**
     * The permission set depends on the API level. API 31 and up needs the three Bluetooth
     * permissions, API 29 and 30 need fine location, API 23 to 28 needs coarse location, and older
     * devices bind the service at once.
     * Only a true argument does anything.
     */
    private val toBleRefreshListener: (Boolean) -> Unit = {
        if (it) {
            // A closed GPS only shows a dialog; the permission request below still runs.
            if (!BleUtil.gpsIsOPen(this)) {
                Logger.e("GPS未打开！")
                BleUtil.showDeniedGpsDialog(this)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.scan_need_camera_permission),
                    PERMISSION_REQUEST_BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE
                )
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.scan_need_camera_permission),
                    PERMISSION_REQUEST_BLUETOOTH,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) Manifest.permission.ACCESS_FINE_LOCATION
                    else Manifest.permission.ACCESS_COARSE_LOCATION
                )
            } else {
                // Runtime permissions do not exist below API 23, so the grant handler runs
                // directly with an empty list.
                onPermissionsGranted(PERMISSION_REQUEST_BLUETOOTH, mutableListOf())
            }
        }
    }
    /**
     * Logs every scanned device; nothing else is done with it here.
     */
    private val scannerCallback = object : ScannerCallback() {
        override fun onReceiveScanDevice(device: BluetoothDevice?, rssi: Int, scanRecord: ByteArray?) {
            super.onReceiveScanDevice(device, rssi, scanRecord)
            Logger.d("=======onReceiveScanDevice() called 发现设备 " + device?.name)
            device?.let {
                if (it.address.isNotEmpty()) {
                }
            }
        }
    }

    /**
     * Created once and reused by the pager adapter and the callbacks, so refreshData always
     * reaches the page instance on screen.
     */
    private val detailFragment by lazy { PatrolDetailFragment(id, toRefreshRoute) }
    private val routeFragment by lazy { PatrolRouteFragment(id, toRefreshDetail, toBleRefreshListener) }

    /**
     * Order fixes the page index (0 detail, 1 route); the jump callbacks, the initial tab colour
     * and tab titles all rely on it.
     */
    internal val fragments: List<Pair<LateInitFragment, String>> by lazy {
        listOf(detailFragment to "基本信息", routeFragment to "巡更路线")
    }

    /**
     * Binds the service, then waits for the connection before enabling Bluetooth if it is off,
     * registering the scanner callback and starting the scan.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        BleUtil.bindService(this)
        BleUtil.serviceConnected {
            if (!BleUtil.isBleEnable()) {
                BleUtil.enableBle()
            }
            BleUtil.addScannerCallback(scannerCallback)
            BleUtil.startScanDevice()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked; with the three-permission request on API 31 and up,
        // that is BLUETOOTH_CONNECT. This path only binds the service and does not start a scan
        // itself.
        if (requestCode == PERMISSION_REQUEST_BLUETOOTH &&
            grantResults.isNotEmpty() &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
            BleUtil.bindService(this)
        }
    }

    /**
     * Returns null instead of throwing when the pager is missing or its current index is outside
     * the fragments list.
     */
    private fun getCurrentFragment(): LateInitFragment? {
        try {
            return fragments[findViewById<ViewPager2>(R.id.viewPager).currentItem].first
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    override fun setup() {
        setContentView(R.layout.sbp_activity_patrol_detail)
        val titleBar = findViewById<QMUITopBarLayout>(R.id.titleBar)
        val titleText = TextView(this).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            text = getString(R.string.sbp_patrol_detail)
            visibility = View.VISIBLE
            // Capping the width at half the screen and allowing one line makes a long title end
            // with an ellipsis instead of pushing into the side buttons.
            maxWidth = getScreenWidth(this@PatrolDetailAty) / 2
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
            setTextColor(ContextCompat.getColor(this@PatrolDetailAty, R.color.c11))
        }
        titleBar.setCenterView(titleText)

        //左边返回按钮
        val leftBackBtn = QMUIAlphaImageButton(this).apply {
            layoutParams = RelativeLayout.LayoutParams(
                dp2px(this@PatrolDetailAty, 40),
                dp2px(this@PatrolDetailAty, 40)
            ).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(R.mipmap.navigation_back_white)
            setOnClickListener { finish() }
            val padding = dp2px(this@PatrolDetailAty, 10)
            setPadding(padding, padding, padding, padding)
        }
        titleBar.addLeftView(leftBackBtn, cn.welverex.lzm.common.R.id.left_back_icon)

        //右边文字按钮
        val rightText = QMUIAlphaTextView(this).apply {
            setTextColor(ContextCompat.getColor(this@apply.context, R.color.c11))
            text = ""
            // Hidden at first; showTopBarRightIcon below replaces this text with an icon.
            visibility = View.GONE
            setPadding(QMUIDisplayHelper.dp2px(context, 20), 0, QMUIDisplayHelper.dp2px(context, 15), 0)
        }
        val rightTextParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        ).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
        }
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        titleBar.addRightView(
            rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightTextParams
        )
        // A failure while colouring the bar or status bar is only printed, so setup goes on and
        // the pager is still built.
        try {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c1))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c1))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        topBar = QMUITopBarWrapper(leftBackBtn, titleText, rightText, titleBar)
        showTopBarRightIcon(R.mipmap.sbp_ncf_disconnect)
        // Listeners are registered only after the service connects; before that, the icon stays at
        // the disconnected image set just above.
        BleUtil.bindService(this)
        BleUtil.serviceConnected {
            BleUtil.addConnectStatusListener(mConnectionStatusListener)
            BleUtil.addEnableListener(mBleEnableListener)
        }

        val viewPager = findViewById<ViewPager2>(R.id.viewPager)
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        val pages = fragments.map { it.first }
        viewPager.isUserInputEnabled = true
        // Hands back the same lazy instances on every call, so each page keeps its state and
        // callbacks.
        viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = pages.size

            override fun createFragment(position: Int): Fragment = pages[position]
        }
        // Only tab 0 starts in the selected colour c1, because the pager opens on the first page;
        // the listener below swaps colours after that.
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.customView = TextView(this).apply {
                setPadding(0, dp2px(this@PatrolDetailAty, 14), 0, dp2px(this@PatrolDetailAty, 7))
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                gravity = Gravity.CENTER
                setTextColor(
                    ContextCompat.getColor(
                        this@PatrolDetailAty,
                        if (position == 0) R.color.c1 else R.color.c6
                    )
                )
                text = fragments[position].second
            }
        }.attach()
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                (tab?.customView as? TextView)?.setTextColor(
                    ContextCompat.getColor(this@PatrolDetailAty, R.color.c6)
                )
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                (tab?.customView as? TextView)?.setTextColor(
                    ContextCompat.getColor(this@PatrolDetailAty, R.color.c1)
                )
                try {
                    // 刷新选中的一页
                    val next = tab?.position ?: viewPager.currentItem
                    fragments[next].first.refreshData()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
        // With two pages, a limit of 2 keeps both pages alive, so a refresh callback never finds a
        // page torn down.
        viewPager.offscreenPageLimit = fragments.size //缓存页数
    }

    /**
     * Only the switch-off event changes the icon; when Bluetooth is turned on, the icon waits for
     * the connection listener's connected call.
     */
    private val mBleEnableListener: BleManager.BleEnableListener = object : BleManager.BleEnableListener {
        override fun enable(bleOpen: Boolean) {
            if (!bleOpen) {
                showTopBarRightIcon(R.mipmap.sbp_ncf_disconnect)
            }
        }
    }

    private val mConnectionStatusListener: BleManager.ConnectionStatusListener =
        object : BleManager.ConnectionStatusListener {
            override fun connected() {
                showTopBarRightIcon(R.mipmap.sbp_icon_nfc_lianjie)
            }

            override fun disconnected() {
                showTopBarRightIcon(R.mipmap.sbp_ncf_disconnect)
            }
        }

    var onReceiverIntentDataListener: OnReceiverIntentDataListener? = null

    /**
     * True while the screen is resumed.
     */
    var isVisible = false
        private set

    /**
     * Replaces the right text with the given image; tapping it opens the Bluetooth settings
     * screen.
     */
    private fun showTopBarRightIcon(iconRes: Int) {
        topBar.replaceRightText2Image(this, iconRes) {
            BluetoothAty.lunch(this)
        }
    }

    override fun onResume() {
        super.onResume()
        isVisible = true
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        // Reads the current connection state on every resume, so the icon matches even if no
        // listener event arrived.
        if (BleUtil.isConnected()) {
            showTopBarRightIcon(R.mipmap.sbp_icon_nfc_lianjie)
        } else {
            showTopBarRightIcon(R.mipmap.sbp_ncf_disconnect)
        }

    }

    override fun onPause() {
        super.onPause()
        isVisible = false
    }

    /**
     * A new intent reaches the activity that is already running: the optional listener always gets
     * it, and a true refresh flag reloads the detail page.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        onReceiverIntentDataListener?.resolveIntentData(intent)
        if (intent?.getBooleanExtra(REFRESH_KEY, false) == true) {
            detailFragment.refreshData()
        }
    }

    /**
     * Removes the same listener objects that setup registered and stops any scan started by the
     * permission flow.
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<TabLayout>(R.id.tabLayout)?.clearOnTabSelectedListeners()
        BleUtil.removeConnectStatusListener(mConnectionStatusListener)
        BleUtil.removeEnableListener(mBleEnableListener)
        BleUtil.stopScanDevice() //停止扫描
    }

    /**
     * Both form views come from the detail page, so it must be able to build them whenever the
     * helper asks.
     */
    override fun getFormHeaderView(): View {
        return detailFragment.getFormHeaderView()
    }

    override fun getFormFooterView(): View {
        return detailFragment.getFormFooterView()
    }

    /**
     * Set from outside through onReceiverIntentDataListener; onNewIntent passes every new intent
     * to it, null included.
     */
    interface OnReceiverIntentDataListener {
        fun resolveIntentData(intent: Intent?)
    }

    companion object {
        /**
         * Shared by the permission requests and both result handlers, which match on this value.
         */
        private const val PERMISSION_REQUEST_BLUETOOTH: Int = 1
        private const val REFRESH_KEY = "refresh_key"

        /**
         * Opens the screen with CLEAR_TOP plus the id and refresh extras; the literal
         * "refresh_key" matches REFRESH_KEY, which only onNewIntent reads.
         */
        fun lunch(
            context: Context, id: String, refresh: Boolean = false
        ) {
            ARouterUtil.getARouter().build("/sbp/PatrolDetailAty")
                .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .withString("id_key", id)
                .withBoolean("refresh_key", refresh)
                .navigation(context)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only two cases act: OK with request 16 refreshes the route page, and CANCELED with 11,
        // 33 or 44 cancels the route page's check-in. Every other code pair is ignored.
        when (resultCode) {
            Activity.RESULT_OK -> when (requestCode) {
                16 -> {
                    routeFragment.refreshData()
                }
            }
            Activity.RESULT_CANCELED -> when (requestCode) {
                11,
                33,
                44 -> {
                    routeFragment.cancelCheckIn()
                }
            }
        }
    }
}
