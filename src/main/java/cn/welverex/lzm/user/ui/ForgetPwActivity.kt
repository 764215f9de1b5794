/*
 * Resets a user's password with a phone number and a verification code, then logs in with the new
 * password. setup styles the top bar, picks the title from the "to" extra and wires the text
 * watchers and click handlers. Tapping get-code checks the phone and asks LoginVm to send a code.
 * On success a 60-second TimeCounter relabels that button and re-enables it at the end. Confirm
 * stores phone and password in fields, then chains resetPassword, login and navigation through
 * LiveData results observed with this activity as lifecycle owner.
 */
package cn.welverex.lzm.user.ui

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.addTextChangedListener
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.ResUtil
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.isMobileNO
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.connector.common.lab.service.NotificationService
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.ui.vm.LoginVm
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.user_activity_forget_pw.*
import java.lang.ref.WeakReference
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * This path must match the one lunch builds, or navigation from lunch finds no destination.
 */
@Route(path = "/user/ForgetPwActivity")
class ForgetPwActivity : BaseActivity(), View.OnClickListener {
    companion object {
        /**
         * Values for the "to" extra. setup reads it with default 0, which matches neither, so the
         * title then stays retrieve_password.
         */
        const val FORGET_PWD = 1
        const val UFINE_USER = 2
        /**
         * 60000 ms with 1000 ms ticks gives a countdown of about 60 labelled seconds before
         * get-code is re-enabled.
         */
        private const val TIME_COUNT_SEND_VERIFICATION_CODE: Long = 60000
        private const val TO_KEY = "to"
        /**
         * Passes the mode as an int extra under TO_KEY, which setup reads back.
         */
        fun lunch(context: Context, to: Int) {
            ARouterUtil.getARouter().build("/user/ForgetPwActivity")
                .withInt(TO_KEY, to)
                .navigation(context)
        }
    }

    /**
     * Created lazily on first use, so the lookup happens only after the activity exists.
     */
    private val loginVm by lazy { ViewModelProviders.of(this).get(LoginVm::class.java) }
    /**
     * Tracks the password-visibility toggle. False means the password is masked.
     */
    private var isChecked = false
    private var loadingDialog: LoadingDialog? = null
    /**
     * phone and password are set only in the btnSure branch, before resetPassword, so
     * onResetPassword's !! reads find them filled.
     */
    private var phone: String? = null
    private var password: String? = null
    /**
     * Kept so onDestroy can cancel a running countdown.
     */
    private var timeCounter: TimeCounter? = null

    override fun setup() {
        setContentView(R.layout.user_activity_forget_pw)
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.retrieve_password)
        titleView.visibility = View.VISIBLE
        // Half the screen width, with one line and an end ellipsis, so a long title is truncated
        // instead of overlapping the side buttons.
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        titleView.setTextColor(ContextCompat.getColor(this, R.color.white))
        titleBar.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(this)
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(R.mipmap.navigation_back_white)
        backButton.setOnClickListener { finish() }
        val backPadding = dp2px(this, 10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        titleBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        // The right text stays hidden on this page
        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        rightText.text = ""
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        titleBar.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // A failure while making the bar and status bar translucent is only logged, so setup still
        // finishes wiring the page.
        try {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.translucent))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.translucent))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        val tbl = QMUITopBarWrapper(backButton, titleView, rightText, titleBar)
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        tbl.apply {
            // A missing intent or extra yields 0, which falls through the when without changing
            // the title.
            val type = intent?.getIntExtra(TO_KEY, 0) ?: 0
            when (type) {
                FORGET_PWD -> resetCenterText(R.string.forget_password)
                UFINE_USER -> {
                    resetCenterText(R.string.reset_password)
                    // In UFINE_USER mode the confirm button gets the same label as the title.
                    btnSure.setText(R.string.reset_password)
                }
            }
        }
        // One shared lambda, so an edit to any of the three fields re-evaluates the confirm
        // button.
        val afterTextChanged = { _: Editable? -> updateButtonStatus() }
        etPwd.addTextChangedListener(afterTextChanged = afterTextChanged)
        et_phone.addTextChangedListener(afterTextChanged = afterTextChanged)
        etCard.addTextChangedListener(afterTextChanged = afterTextChanged)
        ivDisplay.setOnClickListener(this)
        tvGetCard.setOnClickListener(this)
        btnSure.setOnClickListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        timeCounter?.cancel()
        this.timeCounter = null
    }

    /**
     * Confirm is enabled only when all three fields are non-empty. The text is not trimmed here,
     * so spaces alone enable it, and the click handler's trimmed checks then reject it.
     */
    private fun updateButtonStatus() {
        val enableConfirm = !et_phone.text.isNullOrEmpty()
                && !etPwd.text.isNullOrEmpty()
                && !etCard.text.isNullOrEmpty()
        btnSure.isEnabled = enableConfirm
    }

    private fun verify(phone: String, type: Int) {
        // Only Success and Failure are acted on. Any other state is ignored, leaving tvGetCard
        // disabled until a final state arrives.
        loginVm.verify(phone, type).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> onVerify(true, "")
                ResourceState.Failure -> onVerify(false)
                else -> {
                }
            }
        })
    }

    /**
     * Success locks tvGetCard and starts the countdown. Failure re-enables it so the user can
     * retry.
     */
    private fun onVerify(isSuccess: Boolean, msg: String? = null) {
        if (isSuccess) {
            tvGetCard.isEnabled = false
            // tvGetCard stays disabled while counting, so a second countdown cannot be started by
            // tapping again.
            this.timeCounter = TimeCounter(this, TIME_COUNT_SEND_VERIFICATION_CODE, 1000)
            timeCounter?.start()
        } else {
            tvGetCard.isEnabled = true
        }
    }

    private fun resetPassword(phone: String, pwd: String, pushId: String, deviceType: Int, code: String) {
        // On failure the message carried by the result is shown in a dialog.
        loginVm.resetPassword(phone, pwd, pushId, deviceType, code).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> onResetPassword(true, "")
                ResourceState.Failure -> onResetPassword(false, it.message)
                else -> {
                }
            }
        })
    }

    private fun onResetPassword(isSuccess: Boolean, msg: String?) {
        if (isSuccess) {
            // The dialog stays open through the following login. onLogin closes it whatever the
            // outcome.
            this.loadingDialog = TipManager.showLoadingDialog(this, ResUtil.str(R.string.reset_password_success))
            // The push id is fetched through the router. If no NotificationService is found, an
            // empty push id is sent.
            val notificationService: NotificationService? by lazy {
                ARouterUtil.navigation("/push/NotificationService")
                        ?.let { it as? NotificationService }
            }
            // Logs in with the trimmed phone and password saved when confirm was clicked.
            login(phone!!, password!!, notificationService?.getPushId() ?: "")
        } else {
            TipManager.showDialog(
                this,
                ResUtil.str(R.string.dialog_tip_title),
                msg
            )
        }
    }

    private fun login(userPhone: String, pwd: String, pushId: String) {
        // The fourth argument is 1, the same value resetPassword receives as deviceType.
        loginVm.login(userPhone, pwd, pushId, 1).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> onLogin(true)
                ResourceState.Failure -> onLogin(false, it.message)
                else -> {
                }
            }
        })
    }

    private fun onLogin(isSuccess: Boolean, msg: String? = null) {
        // loadingDialog is null if none was shown, so the safe call skips closing.
        loadingDialog?.close()
        if (isSuccess) {
            toast(ResUtil.str(R.string.login_success))
            // Opens the index route with FLAG_ACTIVITY_CLEAR_TOP, then finishes this screen so
            // back does not return here.
            ARouterUtil.getARouter().build("/scaffold/index")
                .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .navigation(this)
            this.finish()
        } else {
            TipManager.showDialog(this,
                ResUtil.str(R.string.dialog_tip_title),
                msg)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivDisplay -> {
                if (!isChecked) {
                    // 显示密码
                    etPwd.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    ivDisplay.setImageResource(R.mipmap.user_entry_common_password_show)
                    isChecked = true
                } else {
                    //隐藏密码
                    isChecked = false
                    // Masking needs TYPE_CLASS_TEXT combined with the password variation, not the
                    // variation alone.
                    etPwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    ivDisplay.setImageResource(R.mipmap.user_entry_common_password_hide)
                }
                // Puts the cursor back at the end after the input type changes.
                etPwd.setSelection(etPwd.text.length)
            }
            R.id.tvGetCard -> {
                // Trimming drops every char with code at or below a space, so leading and trailing
                // spaces and control characters are removed.
                val phone = et_phone.text.toString().trim { it <= ' ' }
                if (TextUtils.isEmpty(phone)) {
                    toast(getString(R.string.hint_phone_register))
                    return
                }

                if (!isMobileNO(phone)) {
                    toast(getString(R.string.error_regex_phone))
                    return
                }
                closeInput()
                // Disabled before the request to block repeated taps. onVerify re-enables it only
                // on failure, and the countdown does so later on success.
                tvGetCard.isEnabled = false
                // The code type sent is 12, passed to LoginVm unchanged.
                verify(phone, 12)
            }
            R.id.btnSure -> {
                // Saved into the fields because the later login step reads them after the reset
                // succeeds.
                phone = et_phone.text.toString().trim { it <= ' ' }
                val code = etCard.text.toString().trim { it <= ' ' }
                password = etPwd.text.toString().trim { it <= ' ' }
                // Checks run in order: phone, then code, then password. The first empty one shows
                // its toast and stops the click.
                if (phone.isNullOrEmpty()) {
                    toast(getString(R.string.hint_phone_register))
                    return
                }
                if (code.isEmpty()) {
                    toast(getString(R.string.toast_sms_error))
                    return
                }

                if (password.isNullOrEmpty()) {
                    toast(getString(R.string.hint_pw_register))
                    return
                }

                val notificationService: NotificationService? by lazy {
                    ARouterUtil.navigation("/push/NotificationService")
                            ?.let { it as? NotificationService }
                }
                // The device type passed is 1, matching the last argument of login.
                resetPassword(phone!!, password!!, notificationService?.getPushId() ?: "", 1, code)
            }
        }
    }

    /**
     * Holds the activity through a WeakReference, so a tick after the activity is collected does
     * nothing because get() returns null.
     */
    class TimeCounter(activity: ForgetPwActivity, millisInFuture: Long, countDownInterval: Long)
        : CountDownTimer(millisInFuture, countDownInterval) {
        private val reference: WeakReference<ForgetPwActivity> = WeakReference(activity)
        override fun onTick(millisUntilFinished: Long) {
            // Integer division shows whole seconds, for example 59400 ms remaining shows 59.
            reference.get()?.tvGetCard?.text =
                    String.format(ResUtil.str(R.string.time_count_down_fetch_code), millisUntilFinished / 1000)
        }

        /**
         * Restores the fetch label and re-enables the button so a new code can be requested.
         */
        override fun onFinish() {
            reference.get()?.apply {
                tvGetCard.setText(R.string.fetch_verification_code)
                tvGetCard.isEnabled = true
            }
        }
    }
}
