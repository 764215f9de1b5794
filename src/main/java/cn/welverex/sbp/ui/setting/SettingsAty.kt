/*
 * Settings screen that shows push, Bluetooth, voice-sign, version and client-id state and sends
 * each row to another screen or web page. setup sets the layout, wires the click handlers and
 * binds the BLE service. The enable and connection listeners are registered inside the callback
 * passed to BleUtil.serviceConnected, and onDestroy removes them. onResume reads the notification,
 * sign and Bluetooth state again, so changes made elsewhere show when the user returns. The
 * refresh helpers write into views found by id, so they need the layout from setup to be in place.
 */
package cn.welverex.sbp.ui.setting

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.data.bean.WebParam
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.AppUtils
import cn.welverex.lzm.common.util.toDrawable
import cn.welverex.lzm.common.widget.SwitchButton
import cn.welverex.lzm.connector.push.IPushService
import cn.welverex.lzm.connector.update.AppUpdateServiceUtils
import cn.welverex.sbp.R
import cn.welverex.sbp.ble.blemanager.BleManager
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.ui.login.SbpUpdatePwdActivity
import cn.welverex.sbp.utils.BleUtil
import cn.welverex.sbp.utils.PushUtils
import cn.welverex.sbp.utils.areNotificationsEnabled
import cn.welverex.sbp.utils.initSbpBar
import cn.welverex.sbp.utils.openNotifications

import com.qmuiteam.qmui.alpha.QMUIAlphaLinearLayout
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * 设置
 */
@Route(path = "/sbp/SettingsAty")
class SettingsAty : BaseActivity() {
    private val pushService: IPushService? by lazy { ARouterUtil.navigation("/push/service") as? IPushService }
    /**
     * Created on first use in refreshNotificationsStatus, then reused on every later refresh.
     */
    private val moreDrawable by lazy { cn.welverex.sbp.R.mipmap.common_more_gray_icon.toDrawable(this) }

    /**
     * Only the disabled case is handled: when Bluetooth turns off, the status reads 未连接 at once.
     * Turning it on leaves the text alone until a connection callback or onResume calls
     * refreshBlue.
     */
    private val bleEnableListener: BleManager.BleEnableListener = object : BleManager.BleEnableListener {
        override fun enable(aBoolean: Boolean) {
            if (!aBoolean) {
                findViewById<TextView>(cn.welverex.sbp.R.id.tvBlueStatus).text = "未连接"
            }
        }
    }
    /**
     * Both events go through refreshBlue, which asks BleUtil.isConnected instead of trusting the
     * event, so the text shows the state at the moment of the callback.
     */
    private val mConnectionStatusListener = object : BleManager.ConnectionStatusListener {
        override fun connected() {
            refreshBlue()
        }

        override fun disconnected() {
            refreshBlue()
        }
    }

    override fun setup() {
        setContentView(cn.welverex.sbp.R.layout.sbp_activity_settings)
        initSbpBar(findViewById<QMUITopBarLayout>(cn.welverex.sbp.R.id.titleBar), getString(cn.welverex.sbp.R.string.sbp_settings))

        val ll_root = findViewById<LinearLayout>(cn.welverex.sbp.R.id.ll_root)
        AppUtils.jump2Lab(ll_root, 10)

        // refreshNotificationsStatus turns this row off once notifications are on, so the click
        // only works while they are off.
        findViewById<QMUIAlphaLinearLayout>(cn.welverex.sbp.R.id.llPush).setOnClickListener {
            openNotifications(this)
        }
        findViewById<QMUIAlphaLinearLayout>(cn.welverex.sbp.R.id.llBlue).setOnClickListener {
            BluetoothAty.lunch(this)
        }
        findViewById<QMUIAlphaTextView>(cn.welverex.sbp.R.id.tvNotice).setOnClickListener {
            NfcNoticeAty.lunch(this)
        }
        findViewById<QMUIAlphaLinearLayout>(cn.welverex.sbp.R.id.llCid).setOnClickListener {
            val id = findViewById<TextView>(cn.welverex.sbp.R.id.tvCid)
            val cidStr = id.text.toString()
            // A blank client id, for example when PushUtils returned an empty string, puts nothing
            // on the clipboard.
            if (cidStr.isBlank()) return@setOnClickListener
            AppUtils.copyClip(this, data = cidStr, label = "cid", name = "cid")
        }
        // The switch writes Config.signVoice and then reads it back into the switch, so the switch
        // always shows the stored value.
        findViewById<SwitchButton>(cn.welverex.sbp.R.id.sbSign).setOnCheckedChangeListener { _, isChecked ->
            Config.signVoice = isChecked
            refreshSign()
        }

        findViewById<TextView>(cn.welverex.sbp.R.id.tvVersion).text = "v" + AppUtils.getVersionName()
        findViewById<TextView>(cn.welverex.sbp.R.id.tvCid).text = PushUtils.getClientId()

        // Listeners cannot be added before the service is bound, so they are registered in the
        // serviceConnected callback rather than here.
        BleUtil.bindService(this)
        BleUtil.serviceConnected {
            BleUtil.bleManager?.addBleEnableListener(bleEnableListener)
            BleUtil.addConnectStatusListener(mConnectionStatusListener)
        }

        //版本更新
        findViewById<RelativeLayout>(cn.welverex.sbp.R.id.llSettingCheckUpdate).setOnClickListener {
            AppUpdateServiceUtils.checkUpdate(this, 0, true, "setting")
        }

        // The red dot shows while the stored counter is above zero; a missing key gives 0, which
        // hides it. This check runs only in setup, not on resume.
        if (SpAccessor.getInt("update_dialog_flag_num", 0) > 0) {
            findViewById<TextView>(cn.welverex.sbp.R.id.tvSbpDot).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(cn.welverex.sbp.R.id.tvSbpDot).visibility = View.GONE
        }

        findViewById<RelativeLayout>(R.id.rlUpdatePwd).setOnClickListener {
            SbpUpdatePwdActivity.lunch(this, 2)
        }

        //隐私政策
        findViewById<RelativeLayout>(R.id.rl_privacy_policy).setOnClickListener {
            (this as? Context)?.let {
                // The four web rows share one pattern: a WebParam built from string resources,
                // passed under "web_param" to the web route. An Activity is a Context, so the cast
                // succeeds and let always runs.
                ARouterUtil.aRouter.build("/web/WebViewActivity").withSerializable(
                        "web_param", WebParam(
                        url = getString(R.string.privacy_protocol_url),
                        title = getString(R.string.privacy_policy))
                ).navigation(it)
            }
        }
        //用户信息采集清单
        findViewById<RelativeLayout>(R.id.rl_user_info).setOnClickListener {
            (this as? Context)?.let {
                ARouterUtil.aRouter.build("/web/WebViewActivity").withSerializable(
                        "web_param", WebParam(
                        url = getString(R.string.user_info_protocol_url),
                        title = getString(R.string.setting_user_info))
                ).navigation(it)
            }
        }
        //第三方共享清单
        findViewById<RelativeLayout>(R.id.rl_other_view).setOnClickListener {
            (this as? Context)?.let {
                ARouterUtil.aRouter.build("/web/WebViewActivity").withSerializable(
                        "web_param", WebParam(
                        url = getString(R.string.setting_other_protocol_url),
                        title = getString(R.string.setting_other))
                ).navigation(it)
            }
        }
        //用户协议
        findViewById<RelativeLayout>(R.id.rl_service_policy).setOnClickListener {
            (this as? Context)?.let {
                ARouterUtil.aRouter.build("/web/WebViewActivity").withSerializable(
                        "web_param", WebParam(
                        url = getString(R.string.register_protocol_url),
                        title = getString(R.string.user_protocol_name))
                ).navigation(it)
            }
        }
        //注销账号
        findViewById<RelativeLayout>(R.id.rlLoginOut).setOnClickListener {
            ARouterUtil.navigation("/sbp/LoginOutServiceActivity")
        }
    }

    /**
     * These calls undo the registrations made in serviceConnected. If bleManager is null, removing
     * the enable listener is skipped.
     */
    override fun onDestroy() {
        super.onDestroy()
        BleUtil.bleManager?.removeBleEnableListener(bleEnableListener)
        BleUtil.removeConnectStatusListener(mConnectionStatusListener)
    }

    /**
     * This runs on every return to the screen, so a notification switch changed in system settings
     * or a sign value changed elsewhere shows up here.
     */
    override fun onResume() {
        super.onResume()
        refreshNotificationsStatus()
        refreshSign()
        refreshBlue()
    }

    /**
     * When notifications are on, the label reads 已开启, the view is activated, the trailing arrow is
     * hidden and the row cannot be clicked. When they are off, the label reads 未开启, the arrow
     * shows and the row opens openNotifications.
     */
    private fun refreshNotificationsStatus() {
        val open = areNotificationsEnabled(this)
        findViewById<TextView>(cn.welverex.sbp.R.id.tvPushStatus).text = if (open) "已开启" else "未开启"
        findViewById<TextView>(cn.welverex.sbp.R.id.tvPushStatus).isActivated = open
        findViewById<TextView>(cn.welverex.sbp.R.id.tvPushStatus).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, if (open) null else moreDrawable, null)
        findViewById<QMUIAlphaLinearLayout>(cn.welverex.sbp.R.id.llPush).isClickable = !open
    }

    private fun refreshSign() {
        findViewById<SwitchButton>(cn.welverex.sbp.R.id.sbSign).isChecked = Config.signVoice
    }

    private fun refreshBlue() {
        findViewById<TextView>(cn.welverex.sbp.R.id.tvBlueStatus).text = if (BleUtil.isConnected()) "已连接" else "未连接"
    }
    companion object  {
        fun lunch(activity: Activity) {
            ARouterUtil.navigation(activity, "/sbp/SettingsAty")
        }
    }
}
