/*
 * A settings screen that builds its own title bar, lets the user pick a preset server address or
 * type a custom one, and reads NFC tags. Both address paths clear the saved token and the
 * "ossDomain" entry, update Config, then route to "/scaffold/index" with CLEAR_TOP and a logout
 * flag. NFC reading turns on foreground dispatch when the read button is tapped, so a scanned tag
 * comes back to this single-top activity through onNewIntent and is parsed there; onPause turns
 * dispatch off again. A Bluetooth enable listener is added in setup and removed in onDestroy, and
 * the Bluetooth status view is refreshed on every resume.
 */
package cn.welverex.sbp.ui.setting

import android.content.Intent
import android.graphics.Typeface
import android.nfc.NfcAdapter
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.app.PendingIntent

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.connector.common.lab.LabVm
import cn.welverex.sbp.R
import cn.welverex.sbp.ble.blemanager.BleManager
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.dialog.NfcDialog
import cn.welverex.sbp.nfc.NdefMessageParser
import cn.welverex.sbp.nfc.NfcUtil
import cn.welverex.sbp.utils.BleUtil

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import kotlinx.android.synthetic.main.sbp_activity_lab.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * ARouter path under which other code can open this screen without referencing the class.
 */
@Route(path = "/sbp/LabAty")
class LabAty : BaseActivity() {

    private val TAG = "LabAty"

    /**
     * Built lazily, on the first tap of the read button. It targets this same activity class with
     * SINGLE_TOP, so a scanned tag is delivered to the running instance through onNewIntent
     * instead of stacking a new one.
     */
    private val mPendingIntent: PendingIntent by lazy {
        // From Android 12 (S) a PendingIntent must declare its mutability, so FLAG_MUTABLE is
        // passed there so the system can add the tag extras; older versions take 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getActivity(
                this, 0, Intent(this, this::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE
            )
        } else {
            PendingIntent.getActivity(
                this, 0, Intent(this, this::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0
            )
        }

    }

    /**
     * Scoped to this activity, so the same instance survives configuration changes. It supplies
     * the address list, the active index and the switch call used by the environment dialog.
     */
    internal val labVm by lazy {
        ViewModelProviders.of(this)[LabVm::class.java]
    }

    private var nfcDialog: NfcDialog? = null
    /**
     * NfcAdapter.getDefaultAdapter returns null on devices without NFC, so each use below checks
     * for null before touching the adapter.
     */
    private val mNfcAdapter by lazy {
        NfcAdapter.getDefaultAdapter(this)
    }

    /**
     * Sets the layout and assembles the title bar by hand, then wires NFC, the click handlers and
     * the Bluetooth listener. The listener added here is the one removed in onDestroy.
     */
    override fun setup() {
        setContentView(R.layout.sbp_activity_lab)
        val topBar = findViewById<QMUITopBarLayout>(R.id.titleBar)

        val rightTextColor = cn.welverex.lzm.common.R.color.c1
        val tvTitle = TextView(this)
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        tvTitle.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        tvTitle.text = getString(R.string.lab_title)
        tvTitle.visibility = View.VISIBLE
        // The title is capped at half the screen width, on one line and ellipsized at the end, so
        // a long title cannot run into the side slots. For example, a 1080 px wide screen gives a
        // 540 px limit.
        tvTitle.maxWidth = getScreenWidth(this) / 2
        tvTitle.ellipsize = TextUtils.TruncateAt.END
        tvTitle.maxLines = 1
        tvTitle.setTextColor(ContextCompat.getColor(this, R.color.c11))
        topBar.setCenterView(tvTitle)

        val btnBack = QMUIAlphaImageButton(this)
        // The button is a 40dp square with 10dp padding on every side, which leaves a 20dp area
        // that FIT_XY stretches the icon to fill.
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        btnBack.layoutParams = backParams
        btnBack.scaleType = ImageView.ScaleType.FIT_XY
        btnBack.setImageResource(R.mipmap.navigation_back_white)
        btnBack.setOnClickListener {
            finish()
        }
        val backPadding = dp2px(this, 10)
        btnBack.setPadding(backPadding, backPadding, backPadding, backPadding)
        topBar.addLeftView(btnBack, cn.welverex.lzm.common.R.id.left_back_icon)

        // Hidden right-side text slot of the title bar
        val tvRight = QMUIAlphaTextView(this)
        tvRight.setTextColor(ContextCompat.getColor(this, rightTextColor))
        tvRight.text = ""
        tvRight.visibility = View.GONE
        tvRight.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        tvRight.gravity = Gravity.CENTER_VERTICAL
        tvRight.setOnClickListener { }
        topBar.addRightView(tvRight, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)
        // The colour calls are wrapped so that a failure only prints a stack trace and the screen
        // still opens.
        try {
            topBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c1))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c1))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        QMUITopBarWrapper(btnBack, tvTitle, tvRight, topBar)

        initNfc()
        initClickListener()

        // If getBleManager returns null, no listener is added; the matching removal in onDestroy
        // uses the same null-safe call.
        BleUtil.getBleManager()?.addBleEnableListener(bleEnableListener)
    }

    /**
     * This only logs when the adapter is missing. The screen stays usable, and the read button
     * shows a toast instead.
     */
    private fun initNfc() {
        if (mNfcAdapter == null) {
            Log.e(TAG, "initNfc() called NFC 不可使用，请打开 NFC 功能")
        }
    }

    /**
     * Removes the listener added in setup, so its callback, which updates viewBlueState, is not
     * run after the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        BleUtil.getBleManager()?.removeBleEnableListener(bleEnableListener)
    }

    /**
     * The connection may change while the screen is in the background, so the status view is
     * refreshed on every resume.
     */
    override fun onResume() {
        super.onResume()
        viewBlueState.showBleStatus(BleUtil.isConnected())
    }

    /**
     * Android requires foreground dispatch to be disabled before the activity leaves the
     * foreground. Dispatch stays off until the read button is tapped again.
     */
    override fun onPause() {
        super.onPause()
        mNfcAdapter?.disableForegroundDispatch(this)
    }

    /**
     * A null NDEF message means the intent carries no tag, and only a toast is shown. Otherwise
     * the viewText of each record is appended in order, and then the scan prompt is dismissed.
     */
    private fun resolveIntent(intent: Intent) {
        val msg = NfcUtil.getNdefMsg(intent)

        val sb: StringBuilder = StringBuilder()
        if (msg == null) {
            Toast.makeText(this, "非NFC启动", Toast.LENGTH_SHORT).show()
        } else {
            // Only the first NDEF message is parsed; any later messages in the array are ignored.
            val records = NdefMessageParser.parse(msg[0])
            val size = records.size
            for (i in 0 until size) {
                val record = records[i]
                val str: String = record.viewText
                sb.append(str)
            }
            nfcDialog?.dismiss()
        }
    }

    /**
     * The new intent is stored so that getIntent returns the tag intent. It is then resolved only
     * while NFC is enabled; if there is no adapter, nothing happens.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        this.intent = intent

        if (mNfcAdapter != null) {
            if (mNfcAdapter.isEnabled) {
                val intent = getIntent()
                resolveIntent(intent)
            } else {
                toast("请打开nfc功能")
            }
        }
    }

    /**
     * 显示NFC 提示弹窗
     */
    private fun showNfcDialog(isEnableNfc: Boolean) {
        // Each call creates a new dialog and replaces the previous reference. isEnableNfc tells
        // the dialog whether NFC is currently on.
        nfcDialog = NfcDialog(isEnableNfc, this)
        nfcDialog?.dialog?.setOnDismissListener {
            mNfcAdapter?.disableForegroundDispatch(this)
        }
        nfcDialog?.show(supportFragmentManager, NfcDialog.TAG)
    }

    private fun initClickListener() {
        tvDomain.setOnClickListener {
            showChangeNetEnvironmentDialog()
        }
        tvCustomDomain.setOnClickListener {
            showCustomDomainUrlDialog()
        }
        tvReadNfc.setOnClickListener {
            if (mNfcAdapter != null) {
                if (mNfcAdapter.isEnabled) {
                    // Passing null for both the filters and the tech lists makes any discovered
                    // tag go to this activity while it is in the foreground.
                    mNfcAdapter.enableForegroundDispatch(
                        this, mPendingIntent,
                        null, null
                    )
                    showNfcDialog(true)
                } else {
                    // With NFC switched off, dispatch is not enabled; the user gets a toast and
                    // the prompt in its disabled form.
                    toast("请打开nfc功能")
                    showNfcDialog(false)
                }

            } else {
                toast("NFC不可用，请打开NFC功能")
            }
        }
    }

    /**
     * 展示自定义域名输入框
     */
    private fun showCustomDomainUrlDialog() {
        val builder = QMUIDialog.EditTextDialogBuilder(this)
        builder.setTitle(R.string.add_server_address)
            .setPlaceholder(R.string.add_server_address)
            .addAction(QMUIDialogAction(this, R.string.cancel) { dialog, index ->
                dialog.dismiss()
            })
            .addAction(QMUIDialogAction(this, R.string.confirm) { dialog, which ->
                dialog.dismiss()
                val newAddress = builder.editText.text.trim()
                if (newAddress.isNotBlank() && newAddress.contains("http")) {

                    // Storage is cleared off the main thread and the custom domain is set. After
                    // 50 ms, the coroutine switches to the main thread to show the tip, and
                    // navigation waits until that tip is dismissed.
                    GlobalScope.launch {
                        ITokenProviderHelper.saveToken("")
                        SpAccessor.put("ossDomain", "")
                        Config.cacheProjectDomain = newAddress.toString()

                        delay(50)
                        launch(Dispatchers.Main.immediate) {

                            val dialog = TipManager.showQMUIDialog(
                                this@LabAty,
                                "保存成功",
                                QMUITipDialog.Builder.ICON_TYPE_SUCCESS,
                                true,
                                800
                            )
                            dialog.setOnDismissListener {
                                // Skips navigation if the activity is already finishing when the
                                // tip closes.
                                if (isFinishing) return@setOnDismissListener
                                // CLEAR_TOP plus the "logout" extra is passed to the index route;
                                // the same postcard is built after a preset address is switched.
                                val postcard = ARouterUtil.getARouter().build("/scaffold/index")
                                postcard.withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                postcard.withBoolean("logout", true)
                                postcard.navigation(this@LabAty)
                            }
                        }

                    }

                } else {
                    val dialog = TipManager.showQMUIDialog(
                        this@LabAty,
                        "未保存",
                        QMUITipDialog.Builder.ICON_TYPE_SUCCESS,
                        true,
                        800
                    )
                    dialog.setOnDismissListener {
                        if (isFinishing) return@setOnDismissListener
                    }
                }

            })
            .create()
            .show()
    }

    /**
     * 切换网络环境弹窗
     */
    private fun showChangeNetEnvironmentDialog() {
        // The dialog opens with the active address checked. Picking an item switches the address
        // in labVm at once, before the follow-up dialog is confirmed.
        QMUIDialog.CheckableDialogBuilder(this)
            .setCheckedIndex(labVm.activeAddressIndex())
            .addItems(labVm.addressUrls) { dialog, which ->
                labVm.switchActiveAddress(which)
                dialog.dismiss()

                TipManager.showDialog(this@LabAty,
                    "提示",
                    "网络环境切换成功，点击好的将立即关闭APP，重新打开APP后地址生效",
                    { dialog, which ->
                        dialog.dismiss()
                        // 退出登录
                        GlobalScope.launch(Dispatchers.IO) {
                            // On confirm, the custom domain is cleared so the preset applies, and
                            // the URL at the active index is copied into Config.projectDomain.
                            // getOrNull leaves projectDomain unchanged if the index is out of
                            // range, for example -1 or a value equal to the list size.
                            ITokenProviderHelper.saveToken("")
                            SpAccessor.put("ossDomain", "")

                            Config.cacheProjectDomain = null
                            labVm.activeAddressIndex().let {
                                labVm.addressUrls.getOrNull(it)?.let {
                                    Config.projectDomain = it
                                }
                            }
                            delay(50)
                            val postcard = ARouterUtil.getARouter().build("/scaffold/index")
                            postcard.withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            postcard.withBoolean("logout", true)
                            postcard.navigation(this@LabAty)
                        }

                    })
            }.create().show()
    }

    /**
     * Only a disable event is handled, which marks the status view as disconnected. An enable
     * event is ignored; the real state is read again on the next onResume.
     */
    private val bleEnableListener = object : BleManager.BleEnableListener {
        override fun enable(enable: Boolean) {
            if (!enable) {
                viewBlueState.showBleStatus(false)
            }

        }
    }
}
