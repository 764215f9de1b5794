/*
 * Runs a camera QR scanner screen and routes each decoded string to a result, a web page or a
 * business jump. setup builds the top bar and wires the views, and onStart then asks for camera
 * permission; once it is granted, preview and spotting start. onScanQRCodeSuccess either hands the
 * raw text back to the caller or passes it to parseUrl. parseUrl sends prefixed codes to ScanVm,
 * opens http links in the web route and sends anything else to ScanInvalidActivity. A successful
 * lookup goes through onScanResult to jump, and a saved "jumpControl" entity in SpAccessor can
 * reappear as a shortcut row on a later visit.
 */
package cn.welverex.lzm.connector.qrCode

import com.alibaba.android.arouter.facade.annotation.Route

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Typeface
import android.os.Vibrator
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.welverex.lzm.common.connector.StartUpConfig
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.data.bean.WebParam
import cn.welverex.lzm.common.data.bean.WebRightBtnAction
import cn.welverex.lzm.common.data.entity.JumpEntity
import cn.welverex.lzm.common.data.scan.ScanEntity
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.ScanInvalidActivity
import cn.welverex.lzm.common.ui.vm.ScanVm
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.cancelToast
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.isHttpStart
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.route.RouterJumpUtil

import com.alibaba.android.arouter.core.LogisticsCenter
import com.google.gson.Gson
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import kotlinx.android.synthetic.main.activity_scan_code.*

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * Both lunchFoResult overloads build this same path string, so changing it means changing them
 * too.
 */
@Route(path = "/connector/scan_qr")
class ScanCodeActivity : BaseActivity(), QRCodeView.Delegate, View.OnClickListener {

    companion object {
        const val QR_REQUEST_CODE = 11
        /**
         * Extra under which onScanQRCodeSuccess returns the raw scan text with RESULT_OK when
         * direct delivery is on.
         */
        const val QR_RESULT_KEY = "qr_result_key"


        //Camera相机请求码
        private const val REQUEST_CAMERA_PERMISSION_CODE: Int = 1001
        /**
         * Scans starting with this prefix are split on URL_PARAMS, and the second piece is sent to
         * ScanVm as the lookup key.
         */
        private const val URL_HEAD = "lzmqrc"
        private const val URL_PARAMS = "params="
        /**
         * Lives in the companion, so the flash flag is shared by every instance of this screen
         * rather than reset per activity.
         */
        private var isLightOn: Boolean = false

        /**
         * The route target is resolved with LogisticsCenter.completion so the fragment's own
         * startActivityForResult can be used, and the result is delivered back to that fragment.
         */
        fun lunchFoResult(fragment: Fragment, requestCode: Int) {
            val postcard = ARouterUtil.getARouter().build("/connector/scan_qr")
            LogisticsCenter.completion(postcard)
            fragment.startActivityForResult(Intent(fragment.context, postcard.destination), requestCode)
        }

        /**
         * For an activity, ARouter starts the screen itself with the given request code.
         */
        fun lunchFoResult(activity: Activity, requestCode: Int) {
            val postcard = ARouterUtil.getARouter().build("/connector/scan_qr")
            postcard.navigation(activity, requestCode)
        }
    }

    /**
     * Entity behind the shortcut row; it is loaded from SpAccessor in setup and replaced by each
     * accepted scan in onScanResult.
     */
    private var currentEntity: ScanEntity? = null
    private lateinit var scanVm: ScanVm

    private val startUpConfig: StartUpConfig by lazy { StartUpConfig.impl }

    /**
     * Back is turned into an explicit RESULT_CANCELED so a caller waiting for a result gets a
     * cancel.
     */
    override fun onBackPressed() {
        sendEndFinishIntent()
    }

    private fun sendEndFinishIntent() {
        val intent = Intent()
        setResult(Activity.RESULT_CANCELED, intent)
        finish()
    }

    override fun setup() {
        setContentView(R.layout.activity_scan_code)
        val toolBar = findViewById<QMUITopBarLayout>(R.id.toolBar)
        // 标题
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.scan_scan)
        titleView.visibility = View.VISIBLE
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        titleView.setTextColor(ContextCompat.getColor(this, R.color.c11))
        toolBar.setCenterView(titleView)
        // 左侧返回按钮
        val backButton = QMUIAlphaImageButton(this)
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(R.mipmap.navigation_back_white)
        backButton.setOnClickListener { finish() }
        val padding = dp2px(this, 10)
        backButton.setPadding(padding, padding, padding, padding)
        toolBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)
        // 右侧文字（隐藏）
        val rightView = QMUIAlphaTextView(this)
        rightView.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        rightView.text = ""
        rightView.visibility = View.GONE
        rightView.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightView.gravity = Gravity.CENTER_VERTICAL
        rightView.setOnClickListener { }
        toolBar.addRightView(rightView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)
        // Translucent colours are applied inside try, so a failure here is printed and the rest of
        // setup still runs.
        try {
            toolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.translucent))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.translucent))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        // 返回时带取消结果关闭
        QMUITopBarWrapper(backButton, titleView, rightView, toolBar)
                .resetLeftImageOnClickListener(View.OnClickListener {
                    sendEndFinishIntent()
                })

        scanVm = ViewModelProviders.of(this).get(ScanVm::class.java)
        zbarview.setDelegate(this)
        topLight.setOnClickListener(this)
        progressBar.hide()
        // Restores the last saved entity; passing false shows it only if it still qualifies,
        // without writing it back.
        currentEntity = SpAccessor.getScanEntity()
        showJumpName(currentEntity, false)
        // Tapping the row reuses the saved entity through jump, which checks its time window
        // again.
        tvJumpName.setOnClickListener { currentEntity?.apply { jump(this) } }
        // Closing the row also deletes the saved entity, so it won't be shown on the next visit.
        ivCloseJumpName.setOnClickListener {
            llJumpName.visibility = View.GONE
            SpAccessor.deleteScanEntity()
        }
    }

    /**
     * The check runs on every onStart, pairing with stopCamera in onStop, so the camera restarts
     * whenever the screen comes back.
     */
    override fun onStart() {
        super.onStart()
        requestPermissions()
    }

    /**
     * EasyPermissions calls this method again after CAMERA is granted under this code, and this
     * time it starts the camera.
     */
    @AfterPermissionGranted(REQUEST_CAMERA_PERMISSION_CODE)
    override fun requestPermissions() {
        val perms = arrayOf(Manifest.permission.CAMERA)
        if (EasyPermissions.hasPermissions(this, *perms)) {
            zbarview.startCamera()
            zbarview.startSpotAndShowRect()
        } else {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.scan_need_camera_permission),
                    REQUEST_CAMERA_PERMISSION_CODE,
                    *perms)
        }
    }

    override fun onStop() {
        zbarview.stopCamera()
        super.onStop()
    }

    override fun onDestroy() {
        zbarview.onDestroy()
        super.onDestroy()
        cancelToast()
    }

    private fun vibrate() {
        val vibrator = getSystemService(VIBRATOR_SERVICE) as? Vibrator
        // 200 ms buzz on every decode; the cast is nullable, so a missing service just skips the
        // vibration.
        vibrator?.vibrate(200)
    }

    override fun onClick(view: View) {
        if (view.id == R.id.topLight) {
            if (!isLightOn) {
                zbarview.openFlashlight()
                isLightOn = true
                val ivLight = topLight
                ivLight.isSelected = true
            } else {
                zbarview.closeFlashlight()
                isLightOn = false
                val ivLight = topLight
                ivLight.isSelected = false
            }
        }
    }

    override fun onScanQRCodeOpenCameraError() {
        toast(R.string.open_camera_error)
    }

    /**
     * Time of the last dark-environment toast, used to throttle it.
     */
    private var toastTime = 0L

    override fun onScanQRCodeSuccess(result: String) {
        vibrate()
        // With direct delivery on, the raw text goes back as RESULT_OK under QR_RESULT_KEY and
        // nothing is parsed.
        if (startUpConfig.qrCodeDirectReceiver()) {
            val intent = Intent()
            intent.putExtra(QR_RESULT_KEY, result)
            setResult(Activity.RESULT_OK, intent)
            finish()
            return
        }

        parseUrl(result)
    }

    private fun parseUrl(url: String) {
        // Empty text returns without finishing or showing anything.
        if (TextUtils.isEmpty(url)) {
            return
        }
        if (url.startsWith(URL_HEAD)) {
            // For example, text ending in "params=abc" gives two pieces and "abc" becomes the key.
            // Text with no "params=", or with it twice, gives one or three pieces and is treated
            // as invalid. A trailing "params=" gives an empty second piece that is still sent.
            val split = url.split(URL_PARAMS).toTypedArray()
            if (split.size == 2) {
                val md5 = split[1]
                // The bar is hidden again in onScanResult.
                progressBar.show()
                loadScan(md5)
            } else {
                ScanInvalidActivity.lunch(this, url)
                finish()
            }
        } else {
            // Non-prefixed http text opens in the web route with a fixed WebParam, and the scanner
            // finishes so going back from the page doesn't return to it.
            val isHttpUrl = isHttpStart(url)
            if (isHttpUrl) {
                ARouterUtil.getARouter().build("/web/WebViewActivity")
                        .withSerializable("web_param",
                                WebParam(url, null, true, null, true, true, false, null, 0, WebRightBtnAction.None, 6))
                        .navigation(this)
                finish()
            } else {
                ScanInvalidActivity.lunch(this, url)
                finish()
            }
        }
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
        val currentTimeMillis = System.currentTimeMillis()
        // For example, with the last toast at t=10000, a dark frame at 12500 is skipped and one at
        // 13001 shows the toast again.
        if (isDark && currentTimeMillis - toastTime > 3000) {//要求3秒提示一次
            toastTime = currentTimeMillis
            toast("环境过暗，请打开闪光灯")
        }
    }

    private fun loadScan(md5Key: String) {
        // The observer is tied to this activity's lifecycle; states other than Success and Failure
        // are ignored.
        scanVm.loadScan(md5Key).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    onScanResult(true, it.data, "")
                }
                ResourceState.Failure -> {
                    // Only failure code 50801 shows the dialog with its message; any other failure
                    // closes the screen without a message.
                    if (it.code == 50801) {
                        onScanResult(false, null, it.message)
                    } else {
                        finish()
                    }
                }
                else -> {
                }
            }
        })
    }

    private fun onScanResult(isSuccess: Boolean, entity: ScanEntity?, msg: String?) {
        // Progress is hidden first on both paths. A success is accepted only if its project equals
        // R.string.project_name; otherwise the mismatch dialog is shown.
        progressBar.hide()
        if (isSuccess) {
            if (entity != null && entity.project == getString(R.string.project_name)) {
                currentEntity = entity //保存当前扫码结果
                //按业务类型处理
                when (entity.bizType) {
                    "jumpDirect" -> {
                        //直接跳转，无信息获取
                        jump(entity)
                    }
                    "jumpControl" -> {
                        // Saving and showing the row before jumping lets a later visit reopen this
                        // entity from setup.
                        showJumpName(entity, true)
                        jump(entity)
                    }
                    else -> {
                        //未识别的类型，提示更新
                        ARouterUtil.navigation("/scaffold/UpdateRemindActivity")
                    }
                }
            } else {
                onInvalidDialog("扫描项目不对")
            }
        } else {
            onInvalidDialog(msg)
        }
    }

    /**
     * The row is shown only for jumpControl entities with isRetainEntrance set and endTime not
     * passed. With save set, the entity is also stored as JSON under "scan_entity".
     */
    private fun showJumpName(entity: ScanEntity?,
                             save: Boolean = false) {
        if (entity == null) return
        if ("jumpControl" != entity.bizType) return
        if (!entity.bizExt.isRetainEntrance) return

        val currentTimeMillis = System.currentTimeMillis()
        // For example, with endTime 1000, a current time of 1001 returns early, while exactly 1000
        // is still shown.
        if (currentTimeMillis > entity.bizExt.endTime) return

        if (save) {
            SpAccessor.put("scan_entity", Gson().toJson(entity))
        }

        tvJumpName.text = entity.bizTitle
        llJumpName.visibility = View.VISIBLE
    }

    private fun jump(entity: ScanEntity) {
        // The time window applies only to jumpControl with a non-null bizExt. Before startTime it
        // toasts and finishes; after endTime it also clears the row and the saved entity. Both
        // bounds count as inside.
        if (entity.bizExt != null) {
            if ("jumpControl" == entity.bizType) {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis < entity.bizExt.startTime) {
                    toast("未到开始时间")
                    finish()
                    return
                }
                if (currentTimeMillis > entity.bizExt.endTime) {
                    toast("二维码已过期")
                    llJumpName.visibility = View.GONE
                    SpAccessor.deleteScanEntity()
                    finish()
                    return
                }
            }
        }

        // jumpType, jumpId and infoUrl are copied into a JumpEntity, RouterJumpUtil picks the
        // target from jumpCode, and the scanner finishes after dispatch.
        val jumpEntity = JumpEntity()
        jumpEntity.jumpCode = entity.jumpType
        jumpEntity.id = entity.jumpId
        jumpEntity.url = entity.infoUrl
        RouterJumpUtil.onJump(this, jumpEntity.jumpCode, jumpEntity)
        finish()
    }

    private fun onInvalidDialog(msg: String?) {
        // The dialog is non-cancelable with only a positive button, so pressing it is the one way
        // out, and doing so also closes the scanner.
        val alertDialog = AlertDialog.Builder(this, R.style.my_alert_dialog_style).create()
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "好的") { dialog, _ ->
            dialog.dismiss()
            finish()
        }
        alertDialog.setCancelable(false) //设置点外部是否可以消失
        alertDialog.setTitle("扫描无效")
        alertDialog.setMessage(msg)
        alertDialog.show()
        // Dialog buttons exist only after show(), so the colour is set afterwards.
        if (alertDialog.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(resources.getColor(R.color.c1))
        }
    }
}
