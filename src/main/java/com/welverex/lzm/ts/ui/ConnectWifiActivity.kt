/*
 * Guides the user onto one Wi‑Fi network and logs the account in or out through WifiSDK. On each
 * resume it reads the current SSID; from API 28 this needs location permission. When the SSID
 * contains wifiName, it probes outside access via TsVm and switches the screen to connected on a
 * non-empty reply. The connect button branches on isConnected: it logs out when connected, and
 * otherwise registers with the stored phone, whose callback (onResult) reads a password and logs
 * in. Replies are JSON strings where code "0" means success and anything else shows a failure
 * dialog.
 */
package com.welverex.lzm.ts.ui

import com.alibaba.android.arouter.facade.annotation.Route
import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders

import cn.eshore.wifisdk.WifiSDK
import cn.eshore.wifisdk.WifiSDKResultListener
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.ResUtil
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.welverex.lzm.ts.R
import com.welverex.lzm.ts.receiver.WifiStateReceiver
import com.welverex.lzm.ts.ui.vm.TsVm

import org.json.JSONException
import org.json.JSONObject

import pub.devrel.easypermissions.EasyPermissions

/**
 * 连WiFi引导页面
 */
@Route(path = "/ts/ConnectWifiActivity")
class ConnectWifiActivity : BaseActivity(),WifiSDKResultListener {

    /**
     * Order matters: the layout must exist before initViews looks up views, and tsVm must be set
     * before checkIsConnected observes it.
     */
    override fun setup() {
        setContentView(R.layout.activity_connect_wifi)
        tsVm = ViewModelProviders.of(this).get(TsVm::class.java)
        initViews()
    }

    /**
     * Filled from the register reply in onResult and passed straight to login.
     */
    private var password: String? = ""
    private val appKey = "YOUR_APP_KEY"
    private val appSecret = "YOUR_APP_SECRET"
    /**
     * Read from SpAccessor in initViews; register, login and logout all send it to the SDK.
     */
    private var phone: String ?= ""
    /**
     * Matched with contains rather than equality, so the quoted form WifiInfo may report still
     * matches.
     */
    private val wifiName = "CES-UFine"
    /**
     * Decides what the connect button does; only connected() sets it true and only disconnected()
     * sets it false.
     */
    private var isConnected = false
    private lateinit var tsVm: TsVm
    private lateinit var wifiSDK: WifiSDK
    private lateinit var wifiStateReceiver:WifiStateReceiver
    /**
     * Created when an access probe starts and closed by that probe's observer.
     */
    private var loadingDialog: LoadingDialog?=null

    /**
     * Builds the top bar in code, registers the Wi‑Fi state receiver, loads the phone number and
     * creates the WifiSDK. The receiver registered here is unregistered in onDestroy, so the two
     * must stay paired.
     */
    protected fun initViews() {
        val topBar = findViewById<QMUITopBarLayout>(R.id.title_bar)

        //标题
        @StringRes val title = R.string.activity_connect_wifi
        @DrawableRes val backBtn = cn.welverex.lzm.common.R.mipmap.navigation_back_black
        @ColorRes val bkColor = cn.welverex.lzm.common.R.color.c11

        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(title)
        titleView.visibility = View.VISIBLE
        // Caps the title at half the screen width, e.g. 540 px on a 1080 px screen, and ellipsizes
        // anything longer on its single line.
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        topBar.setCenterView(titleView)


        var imageButton = QMUIAlphaImageButton(this)
        var leftLayoutParams = RelativeLayout.LayoutParams(dp2px(this, 40),
                dp2px(this, 40))//设置布局 宽、高
        leftLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
        imageButton.setLayoutParams(leftLayoutParams)
        imageButton.setScaleType(ImageView.ScaleType.FIT_XY)
        imageButton.setImageResource(backBtn)
        imageButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        val padding10dp = dp2px(this, 10)
        imageButton.setPadding(padding10dp, padding10dp, padding10dp, padding10dp)

        topBar.addLeftView(imageButton, cn.welverex.lzm.common.R.id.left_back_icon)

        // The right-side text is empty, hidden and has a no-op click handler, so the bar
        // effectively shows only the back button and title.
        val textView = QMUIAlphaTextView(this)
        textView.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        textView.text = ""
        textView.visibility = View.GONE
        textView.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)

        textView.gravity = Gravity.CENTER_VERTICAL
        textView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

            }
        })
        topBar.addRightView(textView, cn.welverex.lzm.common.R.id.top_bar_right_text, layoutParams)

        // Errors from coloring the bar or making the status bar translucent are only logged, so
        // the rest of setup still runs.
        try {
            topBar.setBackgroundColor(ContextCompat.getColor(this, bkColor))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, bkColor))//设置顶部透明
        } catch (e: Exception) {
            e.printStackTrace()
        }

        QMUIStatusBarHelper.setStatusBarLightMode(this)//设置状态栏黑色字体
        QMUITopBarWrapper(imageButton, titleView, textView, topBar)

        //注册系统广播
        wifiStateReceiver= WifiStateReceiver()
        // Delivers connectivity changes, Wi‑Fi enable changes and Wi‑Fi network changes to
        // WifiStateReceiver while this activity lives.
        val intentFilter = IntentFilter()
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        registerReceiver(wifiStateReceiver,intentFilter)

        phone = SpAccessor.getUserPhone()//获取手机号
        // wifiSDK is lateinit, so connectWifi and onResult rely on this line having run.
        wifiSDK = WifiSDK(this, appKey, appSecret)//wifi 初始化

        val tvConnect = findViewById<TextView>(R.id.tvConnect)
        tvConnect.setOnClickListener { connectWifi() }
    }

    /**
     * Re-checks on every resume, so coming back from the system Wi‑Fi settings refreshes the
     * state.
     */
    override fun onResume() {
        super.onResume()
        checkIsConnected()
    }

    /**
     * EasyPermissions calls this method again once request 17 is granted; the number must match
     * REQ_PERMISSION passed to requestPermissions below.
     */
    @pub.devrel.easypermissions.AfterPermissionGranted(17)
    private fun checkIsConnected() {
        val perms = Manifest.permission.ACCESS_FINE_LOCATION
        // Below API 28 the SSID is read without asking for location permission; from 28 on, the
        // permission is requested first.
        if (EasyPermissions.hasPermissions(this, perms) || Build.VERSION.SDK_INT < 28) {
            val connectedWifiNm = getConnectWifiSsid()
            Log.d(TAG, "connectedWifiNm :" + connectedWifiNm)
            // Only the named network starts the outside-access probe; on any other or unknown
            // network the screen is left as it is.
            if(!TextUtils.isEmpty(connectedWifiNm) && connectedWifiNm?.contains(wifiName)!!){
                loadingDialog = LoadingDialog(this, ResUtil.str(R.string.checking_wifi_connected))
                // 检测是否能访问外网
                tsVm.testWifi().observe(this, androidx.lifecycle.Observer {
                    loadingDialog?.close()
                    // A null or empty probe reply leaves the state unchanged; only a non-empty
                    // reply marks it connected.
                    if(it != null && it.isNotEmpty())
                        connected()
                })
            }
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.need_gps_get_wifi),
                    REQ_PERMISSION, perms)
        }
    }

    /**
     * @Description: 让后台 登陆或者登出
     */
    protected fun connectWifi() {
        // The logout reply is parsed as JSON: code "0" shows a success dialog and resets to
        // disconnected, while any other code or an unparsable reply shows the disconnect-failed
        // dialog.
        if (isConnected) {//已连接，点击断开连接
            wifiSDK.logout(phone, object : WifiSDKResultListener {
                override fun onResult(result: Boolean, ret: String?) {
                    try {
                        val jsonArray = JSONObject(ret)
                        val code = jsonArray.getString("code")

                        when (code) {
                            "0" -> {
                                TipManager.showDialog(this@ConnectWifiActivity,
                                        ResUtil.str(R.string.dialog_tip_title),
                                        ResUtil.str(R.string.disconnect_success))
                                disconnected()
                            }
                            //断开失败
                            else -> disconnectFailed()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        disconnectFailed()
                    }
                }
            })
        } else {//没有连接，点击连接
            // If the current SSID is null or lacks wifiName, the user is offered the system Wi‑Fi
            // settings, or the other button closes the page.
            if (getConnectWifiSsid()?.contains(wifiName) != true) {//当前未连接
                TipManager.showDialog(this,
                        ResUtil.str(R.string.dialog_tip_title),
                        ResUtil.str(R.string.connect_wifi_in_settings),
                        DialogInterface.OnClickListener { di, i -> startActivity(Intent(Settings.ACTION_WIFI_SETTINGS)) },
                        DialogInterface.OnClickListener { di, i -> finish() })
            }

            //注册(很可能已注册),并且获取密码，然后登陆
            wifiSDK.register(phone, "", "0", this)//用手机号注册
        }
    }

    private fun connected() {
        // SDK and LiveData callbacks can arrive after finish() has been called, so this guard
        // avoids touching the views of a closing screen.
        if(isFinishing) return
        findViewById<TextView>(R.id.tvTip).setText(R.string.disconnect_wifi)
        findViewById<TextView>(R.id.tvConnect).setText(R.string.one_key_disconnect)
        isConnected = true
    }

    private fun disconnected() {
        // Same guard as connected(); resets the tip and button text so the next click registers
        // and logs in again.
        if(isFinishing) return
        findViewById<TextView>(R.id.tvTip).setText(R.string.current_not_connect_wifi)
        findViewById<TextView>(R.id.tvConnect).setText(R.string.one_key_connect)
        isConnected = false
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(wifiStateReceiver)
    }

    companion object{
        private val TAG = ConnectWifiActivity::class.java.simpleName
        private const val REQ_PERMISSION=17
    }

    /**
     * Handles the register reply. When success is true and code is "0", it takes the password and
     * logs in. A false success flag does nothing, an unparsable reply is only logged, and any
     * other code shows the connect-failed dialog.
     */
    override fun onResult(success: Boolean, result: String) {
        if (success) {
            try {
                val `object` = JSONObject(result)
                val code = `object`.getString("code")
                if (code == "0") {
                    password = `object`.getString("password")
                    wifiSDK.login(phone, password, "0", object : WifiSDKResultListener {
                        override fun onResult(result: Boolean, ret: String?) {
                            try {
                                val `object` = JSONObject(ret)
                                val code = `object`.getString("code")
                                // Only "0" counts as logged in; every other code, listed or not,
                                // takes the same connect-failed path.
                                when (code) {
                                    "0" -> connected()//登陆成功
                                    "13014000" -> connectFailed()

                                    "13002000" -> connectFailed()
                                    else -> connectFailed()//登陆失败
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                                connectFailed()
                            }
                        }
                    })
                } else {
                    connectFailed()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    private fun connectFailed() {
        // Skipped once the activity is finishing, so no dialog is shown over a closing window.
        if(isFinishing) return
        TipManager.showDialog(this,
                ResUtil.str(R.string.dialog_tip_title),
                ResUtil.str(R.string.connect_wifi_failed))
    }

    private fun disconnectFailed() {
        TipManager.showDialog(this,
                ResUtil.str(R.string.dialog_tip_title),
                ResUtil.str(R.string.disconnect_wifi_failed))
    }

    /**
     * 获取当前连接的WiFi名字
     *
     * @return WiFi 名字，未获取到时返回 null
     */
    fun getConnectWifiSsid(): String? {
        // Takes the SSID from WifiInfo, or falls back to getWifiName when it is empty or equals
        // the value Android reports for an unknown SSID; returns null when WifiManager gives no
        // connection info.
        var ssid: String? = null
        val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE)
        val wifiInfo = (wifiManager as WifiManager).connectionInfo
        if (wifiInfo != null) {
            if (!TextUtils.isEmpty(wifiInfo.ssid) && wifiInfo.ssid != "<unknown ssid>") {
                ssid = wifiInfo.ssid
            } else {
                ssid = getWifiName()
            }
        }
        return ssid
    }

    fun getWifiName(): String? {
        var wifiSSID: String? = null
        val connectivityManager =
                applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (connectivityManager != null) {
            // The name comes from the Wi‑Fi NetworkInfo's extraInfo; a null or empty value is
            // returned unchanged.
            val wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            if (wifiNetworkInfo != null) {
                wifiSSID = wifiNetworkInfo.extraInfo
                if (!TextUtils.isEmpty(wifiSSID)) {
                    // Strips one leading and one trailing double quote, e.g. CES-UFine wrapped in
                    // quotes becomes plain CES-UFine.
                    if (wifiSSID!!.startsWith("\"")) {
                        wifiSSID = wifiSSID.substring(1)
                    }
                    if (wifiSSID.endsWith("\"")) {
                        wifiSSID = wifiSSID.substring(0, wifiSSID.length - 1)
                    }
                }
            }
        }
        return wifiSSID
    }


}
