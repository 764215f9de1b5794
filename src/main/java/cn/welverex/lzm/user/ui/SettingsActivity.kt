/*
 * Shows the user settings screen. It builds a custom top bar, restores the notification switches,
 * and wires each row to its action. Those actions are cache clearing, an update check, logout, the
 * policy web pages, the about page and the system notification settings. The two notification
 * switches read and write the keys "notify_sound" and "notify_vibrate" through SpAccessor. Cache
 * clearing confirms first, deletes files on an IO thread, then refreshes the size label on the
 * main thread. setup must run before any handler, because the handlers look up views in the layout
 * it inflates and use the loadingDialog it creates.
 */
package cn.welverex.lzm.user.ui

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.data.bean.WebParam
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.AppUtils
import cn.welverex.lzm.common.util.DataCleanManager
import cn.welverex.lzm.common.util.FileUtl
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.ResUtil
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.UiUtils
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.widget.SwitchButton
import cn.welverex.lzm.connector.update.AppUpdateServiceUtils
import cn.welverex.lzm.connector.util.EventPointModelUtil
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.ui.vm.LoginVm
import cn.welverex.lzm.user.ui.vm.SettingVm

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * Registers this screen under the route "/user/settings" so it can be opened through ARouter by
 * path.
 */
@Route(path = "/user/settings")
class SettingsActivity : BaseActivity(), View.OnClickListener {

    /**
     * Created on first use, so the logout view model is only built when logout actually runs.
     */
    private val loginVm: LoginVm by lazy {
        ViewModelProviders.of(this).get(LoginVm::class.java)
    }
    /**
     * Built lazily on the first logout, then shown before the request and closed on both Success
     * and Failure.
     */
    private val logoutLoadingDialog by lazy {
        LoadingDialog(this, resources.getString(R.string.please_wait_for_logout))
    }


    /**
     * Assigned in setup; reading it before then throws, because it is lateinit.
     */
    private lateinit var settingVm: SettingVm
    /**
     * Stays null until setup creates it, which is why clearCache calls it with safe calls.
     */
    internal var loadingDialog: LoadingDialog? = null

    override fun setup() {
        setContentView(R.layout.activity_settings)
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        QMUITopBarWrapper(
                topTitle = TextView(this).apply {
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                    typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    text = getString(R.string.setting)
                    visibility = View.VISIBLE
                    // Caps the title at half the screen width, so a 1080 px wide screen allows at
                    // most 540 px before the text is cut with an ellipsis on one line.
                    maxWidth = this@SettingsActivity.getScreenWidth() / 2
                    ellipsize = TextUtils.TruncateAt.END
                    maxLines = 1
                    // The view is attached to the top bar inside apply, so the wrapper receives a
                    // view that is already placed.
                    topBar.setCenterView(this)
                },

                returnButton = QMUIAlphaImageButton(this).apply {
                    // A 40 dp square button with 10 dp padding on every side leaves a 20 dp area
                    // for the back icon.
                    layoutParams = RelativeLayout.LayoutParams(this@SettingsActivity.dp2px(40), this@SettingsActivity.dp2px(40)).apply {
                        addRule(RelativeLayout.CENTER_VERTICAL)
                    }
                    scaleType = ImageView.ScaleType.FIT_XY
                    setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
                    setOnClickListener {
                        finish()
                    }
                    val padding = this@SettingsActivity.dp2px(10)
                    setPadding(padding, padding, padding, padding)

                    topBar.addLeftView(this, cn.welverex.lzm.common.R.id.left_back_icon)
                },

                topBarRightMenuText = QMUIAlphaTextView(this).apply {
                    setTextColor(ContextCompat.getColor(this@SettingsActivity, cn.welverex.lzm.common.R.color.c1))
                    text = ""
                    // The right-hand menu text is empty and hidden, so it takes no space in the
                    // bar.
                    visibility = View.GONE
                    setPadding(QMUIDisplayHelper.dp2px(this@SettingsActivity, 20), 0, QMUIDisplayHelper.dp2px(this@SettingsActivity, 15), 0)

                    // -2 and -1 are WRAP_CONTENT width and MATCH_PARENT height.
                    val layoutParams = RelativeLayout.LayoutParams(-2, -1).apply {
                        addRule(RelativeLayout.CENTER_VERTICAL)
                    }
                    gravity = Gravity.CENTER_VERTICAL
                    setOnClickListener {
                    }

                    topBar.addRightView(this, cn.welverex.lzm.common.R.id.top_bar_right_text, layoutParams)
                },

                topBarLayout = topBar.apply {
                    // If colouring the bar or status bar throws, the error is only logged and
                    // setup continues. Light status bar mode is still applied.
                    try {
                        setBackgroundColor(ContextCompat.getColor(this@SettingsActivity, R.color.c9))
                        QMUIStatusBarHelper.translucent(this@SettingsActivity, ContextCompat.getColor(this@SettingsActivity, R.color.c9))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    QMUIStatusBarHelper.setStatusBarLightMode(this@SettingsActivity)
                }
        )

        settingVm = ViewModelProviders.of(this).get(SettingVm::class.java)

        loadingDialog = LoadingDialog(this, resources.getString(R.string.clearing_cache))
        initListener()
        // Fills the cache size label once at start-up; clearCache refreshes it after each clear.
        showCacheSize()
        initNotifySetting()

        findViewById<RelativeLayout>(R.id.rlAboutUs).setOnClickListener {
            ARouterUtil.navigation(this, "/user/about")
        }

        findViewById<RelativeLayout>(R.id.rl_privacy_policy).setOnClickListener {
            // Opens the shared web view with a WebParam passed as a serializable extra under the
            // key "web_param".
            val postcard = ARouterUtil.getARouter().build("/web/WebViewActivity")
            val title = getString(R.string.privacy_policy)
            val url = getString(R.string.privacy_protocol_url)
            postcard.withSerializable("web_param", WebParam(url = url, showTitleBar = true, title = title))
            postcard.navigation(this)
        }

        findViewById<RelativeLayout>(R.id.rl_user_policy).setOnClickListener {
            val postcard = ARouterUtil.getARouter().build("/web/WebViewActivity")
            val title = getString(R.string.user_protocol)
            // The user agreement URL is a format string whose placeholder is filled with the
            // url_project_name resource.
            val url = String.format(getString(R.string.register_protocol_url), getString(R.string.url_project_name))
            postcard.withSerializable("web_param", WebParam(url = url, showTitleBar = true, title = title))
            postcard.navigation(this)
        }

        findViewById<RelativeLayout>(R.id.rl_log_out).setOnClickListener {
            ARouterUtil.navigation("/user/LogoutServiceActivity")
        }

    }

    /**
     * These three rows are dispatched through onClick by view id rather than through their own
     * lambdas.
     */
    private fun initListener() {
        findViewById<RelativeLayout>(R.id.rlClearCache).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.viSettingCheckUpdate).setOnClickListener(this)
        findViewById<TextView>(R.id.tvLogout).setOnClickListener(this)
    }

    private fun initNotifySetting() {
        // 声音
        findViewById<SwitchButton>(R.id.sbSound).setChecked(SpAccessor.getBool("notify_sound", false))
        findViewById<SwitchButton>(R.id.sbSound).setOnCheckedChangeListener { buttonView, isChecked ->
            //通知声音
            SpAccessor.put("notify_sound", isChecked)
        }

        // 振动
        findViewById<SwitchButton>(R.id.sbVibrate).setChecked(SpAccessor.getBool("notify_vibrate", true))
        findViewById<SwitchButton>(R.id.sbVibrate).setOnCheckedChangeListener { buttonView, isChecked ->
            //通知振动
            SpAccessor.put("notify_vibrate", isChecked)
        }

        findViewById<RelativeLayout>(R.id.rlNotify).setOnClickListener {
            val intent = Intent()
            // On API 26 and above it tries the app notification settings page. If starting that
            // throws, it falls back to the app details page, which is also used directly on older
            // versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    //这种方案适用于 API 26, 即8.0（含8.0）以上可以用
                    intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                    intent.putExtra("android.intent.extra.CHANNEL_ID", applicationInfo.uid)
                    startActivity(intent)
                } catch (e: Exception) {
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    intent.data = Uri.fromParts("package", packageName, null)
                    startActivity(intent)
                }
            } else {
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.data = Uri.fromParts("package", packageName, null)
                startActivity(intent)
            }

        }
    }

    /**
     * 清除缓存。
     */
    private fun clearCache() {
        // Only the positive button clears the cache; null is passed for the negative action.
        TipManager.showDialog(this@SettingsActivity,
                "提示", "确定清空缓存吗",
                DialogInterface.OnClickListener { _, _ ->

                    loadingDialog?.show()
                    // Runs on Main: clearData switches to IO and suspends, so close and
                    // showCacheSize run only after the deletion finishes.
                    GlobalScope.launch(Dispatchers.Main) {
                        clearData()
                        loadingDialog?.close()
                        showCacheSize()
                    }
                }, null
        )
    }

    /**
     * Clears the in-memory image cache, then deletes files under cacheDir and under the directory
     * from FileUtl.getCacheFileDir. Both deletions pass false as the second argument.
     */
    private suspend fun clearData() {
        withContext(Dispatchers.IO) {
            // 清理图片内存缓存
            UiUtils.getCoilLoader().memoryCache.clear()

            DataCleanManager.deleteFolderFile(cacheDir.path, false)

            DataCleanManager.deleteFolderFile(FileUtl.getCacheFileDir(this@SettingsActivity), false)
        }

    }


    /**
     * 展示缓存大小
     */
    internal fun showCacheSize() {
        try {
            // Only cacheDir is measured, so files in the FileUtl cache directory are not part of
            // the shown size.
            findViewById<TextView>(R.id.tvCacheSize).text = DataCleanManager.getCacheSize(cacheDir)
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure while measuring shows the size_unknown text instead of leaving the old
            // value.
            findViewById<TextView>(R.id.tvCacheSize).setText(R.string.size_unknown)
        }

    }

    private fun logout() {
        logoutLoadingDialog.show()
        // Success closes the dialog and opens "/scaffold/index" with FLAG_ACTIVITY_CLEAR_TOP and
        // logout=true. Failure only closes the dialog, and any other state leaves it showing.
        loginVm.logout().observe(this, Observer {
            when (it.state) {

                ResourceState.Success -> {
                    logoutLoadingDialog.close()
                    val postcard = ARouterUtil.getARouter().build("/scaffold/index")
                    postcard.withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    postcard.withBoolean("logout", true)
                    postcard.navigation(this)
                }

                ResourceState.Failure -> {
                    logoutLoadingDialog.close()
                }
            }
        })
    }


    /**
     * Handles only the rows registered in initListener; any other id falls through and does
     * nothing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.rlClearCache ->
                clearCache() //清除缓存

            R.id.viSettingCheckUpdate ->
                AppUpdateServiceUtils.checkUpdate(this, 2, true, "setting")

            // Logout starts only from the dialog's positive button; the negative listener has an
            // empty body.
            R.id.tvLogout -> {
                // 退出登录
                TipManager.showDialog(this, ResUtil.str(R.string.dialog_tip_title), ResUtil.str(R.string.logout_confirm),
                        DialogInterface.OnClickListener { dialog, which ->
                            logout()
                        }, DialogInterface.OnClickListener { dialog, which ->

                })
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // Refreshed on every resume, so the label is up to date after the user returns from the
        // system settings opened by rlNotify.
        findViewById<TextView>(R.id.tvNotifyStatus).setText(
                if (AppUtils.isNotificationListenerEnabled(this)) "已开启" else "未开启"
        )

        //上报推送通知授权状态
        EventPointModelUtil.loadPushReport(this@SettingsActivity)
    }

}
