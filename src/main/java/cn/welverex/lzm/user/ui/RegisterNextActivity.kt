/*
 * Collects the nickname and sex that complete a registration. The phone, password, device id and
 * validation code arrive as route extras from `lunch` and are read once in `setup`. The confirm
 * button is enabled only while the trimmed nickname is non-empty and a sex is selected. A tap
 * sends everything to `LoginVm.register`. On success it shows a loading dialog and logs in with
 * the same credentials, and `onLogin` closes that dialog, then either opens the main screen or
 * shows the failure message.
 */
package cn.welverex.lzm.user.ui

import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.AppUtils
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.ResUtil
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.ViewUtil
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.ui.vm.LoginVm

import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlinx.android.synthetic.main.user_activity_register_next.*

@Route(path = "/user/RegisterNextActivity")
class RegisterNextActivity : BaseActivity(), View.OnClickListener {

    // Created lazily on first use in `register` or `login`, and scoped to this activity by
    // `ViewModelProviders`.
    private val loginVm by lazy { ViewModelProviders.of(this).get(LoginVm::class.java) }
    // Assigned only after registration succeeds and closed in `onLogin`; while it is still null,
    // the safe call there does nothing.
    private var loadingDialog: LoadingDialog? = null
    // These four fields are assigned in `setup` before any click can reach `register` or `login`,
    // so reading them never throws.
    private lateinit var phone: String
    private lateinit var password: String
    private lateinit var deviceId: String
    private lateinit var validationCode: String

    companion object {
        private const val PHONE_KEY = "phone"
        private const val PASSWORD_KEY = "password"
        private const val DEVICE_ID_KEY = "deviceId"
        private const val VALIDATION_CODE_KEY = "validationCode"

        /**
         * Each extra is stored under the same key constant that `setup` reads back, so renaming a
         * key must keep both sides in step.
         */
        fun lunch(context: Context, phone: String, password: String, deviceId: String, validationCode: String) {
            ARouterUtil.getARouter().build("/user/RegisterNextActivity").run {
                withString(PHONE_KEY, phone)
                withString(PASSWORD_KEY, password)
                withString(DEVICE_ID_KEY, deviceId)
                withString(VALIDATION_CODE_KEY, validationCode)
            }.navigation(context)
        }
    }


    override fun setup() {
        setContentView(R.layout.user_activity_register_next)
        initTitleBar()
        // A missing extra becomes an empty string rather than null, which keeps the non-null
        // `lateinit` types valid.
        phone = intent?.getStringExtra(PHONE_KEY) ?: ""
        password = intent?.getStringExtra(PASSWORD_KEY) ?: ""
        deviceId = intent?.getStringExtra(DEVICE_ID_KEY) ?: ""
        validationCode = intent?.getStringExtra(VALIDATION_CODE_KEY) ?: ""

        // Only `afterTextChanged` matters: every edit re-evaluates whether the confirm button may
        // be enabled.
        etNickname.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                updateBtnRegister()
            }

        })
        // Boy is preselected, so at first only the nickname decides the button state once typing
        // starts.
        ivRegisterBoy.isSelected = true
        ivRegisterBoy.setImageResource(R.mipmap.register_boy_select)
        ivRegisterGirl.setImageResource(R.mipmap.register_girl_deselect)
        ivRegisterBoy.setOnClickListener(this)
        ivRegisterGirl.setOnClickListener(this)
        btnSure.setOnClickListener(this)
    }

    private fun updateBtnRegister() {
        val isBoy = ivRegisterBoy.isSelected
        val isGirl = ivRegisterGirl.isSelected
        val btnRegister = btnSure
        val nickname = etNickname.text.toString()
        // Trimming means a nickname of "  " counts as empty and keeps the button disabled, while "
        // Ann " enables it.
        btnRegister.isEnabled = nickname.trim().isNotEmpty() && (isBoy || isGirl)
    }

    private fun register(phone: String, password: String, deviceId: String, devType: Int, validationCode: String) {
        val isBoy = ivRegisterBoy.isSelected
        val isGirl = ivRegisterGirl.isSelected
        // The selection code always leaves exactly one image selected, so sex is 1 for boy and 2
        // for girl.
        val sex = if (isBoy) 1 else 2
        val nickname = etNickname.text.toString().trim()
        loginVm.register(phone, password, devType, deviceId, nickname, validationCode, sex)
                .observe(this, Observer<Resource<out Map<String, Any>>> {
                    when (it!!.state) {
                        ResourceState.Success -> {
                            onRegister(true, "")
                        }
                        ResourceState.Failure -> {
                            onRegister(false, null)
                        }
                        else -> {
                        }
                    }
                })
    }

    // The success path logs in at once with the phone, password and device id taken from the
    // extras, rather than the method's parameters.
    private fun onRegister(isSuccess: Boolean, msg: String?) {
        if (isSuccess) {
            //注册成功
            loadingDialog = TipManager.showLoadingDialog(this, getString(R.string.registe_success))
            login(phone, password, deviceId)

        }
    }

    private fun login(userPhone: String, pwd: String, deviceId: String) {
        // Device type 1 matches the value `onClick` passes to `register`.
        loginVm.login(userPhone, pwd, deviceId, 1)
                .observe(this, Observer {
                    when (it!!.state) {
                        ResourceState.Success -> {
                            onLogin(true)
                        }
                        ResourceState.Failure -> {
                            // The failure message from the `Resource` is passed on for the dialog
                            // that `onLogin` shows.
                            onLogin(false, it.message)
                        }
                        else -> {

                        }
                    }
                })
    }

    private fun onLogin(isSuccess: Boolean, msg: String? = null) {
        // Closed on both outcomes so a failed login does not leave the dialog open; on failure the
        // screen stays and a dialog tells why.
        loadingDialog?.close()
        if (isSuccess) {
            toast(ResUtil.str(R.string.login_success))
            AppUtils.toMainAty(this)
            // `finish()` removes this screen once the main screen has been started.
            finish()
        } else {
            TipManager.showDialog(this, ResUtil.str(R.string.dialog_tip_title), msg)
        }
    }

    // The two sex images work like radio buttons: each tap selects one, clears the other, swaps
    // both images and rechecks the button.
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivRegisterBoy -> {
                ivRegisterBoy.isSelected = true
                ivRegisterGirl.isSelected = false
                ivRegisterBoy.setImageResource(R.mipmap.register_boy_select)
                ivRegisterGirl.setImageResource(R.mipmap.register_girl_deselect)
                updateBtnRegister()
            }
            R.id.ivRegisterGirl -> {
                ivRegisterGirl.isSelected = true
                ivRegisterBoy.isSelected = false
                ivRegisterBoy.setImageResource(R.mipmap.register_boy_deselect)
                ivRegisterGirl.setImageResource(R.mipmap.register_girl_select)
                updateBtnRegister()
            }
            R.id.btnSure -> {
                //注册
                ViewUtil.closeKeyboard(etNickname)
                // The register call uses device type 1.
                register(phone, password, deviceId, 1, validationCode)
            }
        }
    }

    /**
     * 设置标题
     */
    private fun initTitleBar() {
        // The title bar is built in code: a centered title, a white back button on the left and a
        // hidden right text view.
        val context: Context = this
        val titleView = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            text = getString(R.string.register)
            visibility = View.VISIBLE
            // The title's width is capped at half the screen, so a 1080 px wide screen gives 540
            // px, and longer text ends in an ellipsis.
            maxWidth = getScreenWidth(context) / 2
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
            setTextColor(ContextCompat.getColor(context, R.color.white))
        }
        titleBar.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(context)
        // A 40 dp square button with 10 dp padding on every side leaves a 20 dp area for the back
        // icon.
        val backParams = RelativeLayout.LayoutParams(dp2px(context, 40), dp2px(context, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(R.mipmap.navigation_back_white)
        backButton.setOnClickListener { finish() }
        val padding = dp2px(context, 10)
        backButton.setPadding(padding, padding, padding, padding)
        // The view ids come from the common module's resources, not from this module's `R`.
        titleBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        // Right text button stays hidden and does nothing
        val rightText = QMUIAlphaTextView(context)
        rightText.setTextColor(ContextCompat.getColor(context, cn.welverex.lzm.common.R.color.c1))
        rightText.text = ""
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(context, 20), 0, QMUIDisplayHelper.dp2px(context, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        titleBar.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        try {
            // Any exception from coloring the bar or making the status bar translucent is printed,
            // and setup continues.
            titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.translucent))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.translucent))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Light mode asks for dark status bar content.
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightText, titleBar)
        // The status bar is made translucent again after the wrapper is created, this time without
        // a color.
        QMUIStatusBarHelper.translucent(this)
    }
}
