/*
 * Shows a screen where a user resets a password, either as a forgotten-password flow or as a
 * change for the signed-in user, chosen by an int extra read in setup. setup builds the top bar,
 * locks the phone field in update mode and wires the listeners. onClick sends a code request
 * through verify, and onVerify then starts a TimeCounter countdown on the code button. The confirm
 * tap validates the input and, in forget mode, looks up the project for the phone first. submit
 * then shows UpdatePwdDialog, whose callback calls resetPassword, and onResetPassword routes to
 * the index screen. The phone and password fields are shared state: the confirm tap stores them
 * and the dialog callback reads them later, while onDestroy cancels any running countdown.
 */
package cn.welverex.sbp.ui.login

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.addTextChangedListener
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.isMobileNO
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.user.widget.InputClearEdt
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.SbpUser
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.dialog.UpdatePwdDialog
import cn.welverex.sbp.service.vm.LoginVm

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import kotlinx.android.synthetic.main.activity_sbp_update_pwd.*

import java.lang.ref.WeakReference
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * The route path must stay identical to the string built in lunch, or navigation through lunch
 * will not reach this screen.
 */
@Route(path = "/sbp/SbpUpdatePwdActivity")
class SbpUpdatePwdActivity : BaseActivity(), View.OnClickListener {

    /**
     * Kept so onDestroy can cancel a running countdown; a new counter is assigned after each
     * successful code request.
     */
    private var timeCounter: TimeCounter? = null
    /**
     * false means the next tap on the eye icon switches the password to the shown state.
     */
    private var isChecked = false
    private var phone: String? = null
    private var password: String? = null
    /**
     * Stays 0 when the intent carries no extra; 1 and 2 match FORGET_PWD and UPDATE_PWD, and any
     * other value leaves the title and phone field as the layout defines them.
     */
    private var pageFlag = 0

    /**
     * lazy defers getting the view model until first use, after the activity has been created.
     */
    private val loginVm: LoginVm by lazy { ViewModelProviders.of(this).get(LoginVm::class.java) }

    override fun setup() {
        setContentView(R.layout.activity_sbp_update_pwd)
        val topBar = findViewById<QMUITopBarLayout>(R.id.titleBar)
        val mActivity = this
        //标题
        val centerView = TextView(mActivity)
        centerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F)
        centerView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
        centerView.text = getString(R.string.sbp_update_pwd)
        centerView.visibility = View.VISIBLE
        // Limits the title to half the screen width, so with one line and end ellipsis a long
        // title is cut off instead of overlapping the side views.
        centerView.maxWidth = getScreenWidth(mActivity) / 2
        centerView.ellipsize = TextUtils.TruncateAt.END
        centerView.maxLines = 1
        centerView.setTextColor(ContextCompat.getColor(mActivity, R.color.c11))
        topBar.setCenterView(centerView)
        //返回按钮
        val backView = QMUIAlphaImageButton(mActivity)
        val lbackViewParams = RelativeLayout.LayoutParams(dp2px(mActivity, 40), dp2px(mActivity, 40))
        lbackViewParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backView.layoutParams = lbackViewParams
        backView.scaleType = ImageView.ScaleType.FIT_XY
        backView.setImageResource(R.mipmap.navigation_back_white)
        backView.setOnClickListener { finish() }
        val i = dp2px(mActivity, 10)
        backView.setPadding(i, i, i, i)
        topBar.addLeftView(backView, cn.welverex.lzm.common.R.id.left_back_icon)
        //添加右边文本
        val rightText = QMUIAlphaTextView(mActivity)
        rightText.setTextColor(ContextCompat.getColor(mActivity, R.color.c11))
        rightText.text = ""
        // The right text view is added empty and hidden with a no-op click listener, so
        // QMUITopBarWrapper still receives all three bar views.
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(mActivity, 20), 0, QMUIDisplayHelper.dp2px(mActivity, 15), 0)
        val textParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        textParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        topBar.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, textParams)
        //设置状态栏
        try {
            topBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c1))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c1))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        val wrapper = QMUITopBarWrapper(backView, centerView, rightText, topBar)
        //设置标题
        pageFlag = intent?.getIntExtra(TO_KEY, 0) ?: 0
        if (pageFlag == 1) {
            wrapper.resetCenterText(R.string.sbp_forget_pwd)
            sbp_et_phone.setCleanDrawableVis(false)
        } else if (pageFlag == 2) {
            wrapper.resetCenterText(R.string.sbp_update_pwd)
            val user: SbpUser? = Config.userInfo
            sbp_et_phone.setText(user?.phone)
            sbp_et_phone.isCursorVisible = false
            sbp_et_phone.setCleanDrawableVis(false)
            sbp_et_phone.isEnabled = false
        }
        // One listener is shared by all three fields, so the confirm button state is re-evaluated
        // after every edit to any of them.
        val updater: (Editable?) -> Unit = { _: Editable? -> updateButtonStatus() }
        sbp_etPwd.addTextChangedListener(afterTextChanged = updater)
        sbp_et_phone.addTextChangedListener(afterTextChanged = updater)
        sbp_etCard.addTextChangedListener(afterTextChanged = updater)
        sbp_ivDisplay.setOnClickListener(this)
        sbp_tvGetCard.setOnClickListener(this)
        sbp_btnSure.setOnClickListener(this)
        // 点击空白处关闭键盘
        llSbpPwdRootView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                closeInput()
            }
        })
    }

    /**
     * Enabled only when phone, password and code are all non-empty; for example, filled phone and
     * password with an empty code keep it disabled. Format and length checks happen later in
     * onClick.
     */
    private fun updateButtonStatus() {
        val enable = !TextUtils.isEmpty(sbp_et_phone.text) && !TextUtils.isEmpty(sbp_etPwd.text) && !TextUtils.isEmpty(sbp_etCard.text)
        sbp_btnSure.isEnabled = enable
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.sbp_ivDisplay -> {
                // Each tap swaps the password field between two input types and switches the eye
                // icon to match, so the visible state and the icon stay paired.
                if (isChecked) {
                    isChecked = false
                    sbp_etPwd.inputType = 129
                    sbp_ivDisplay.setImageResource(R.mipmap.user_entry_common_password_hide)
                } else {
                    isChecked = true
                    sbp_etPwd.inputType = 144
                    sbp_ivDisplay.setImageResource(R.mipmap.user_entry_common_password_show)
                }
                // Moves the cursor after the last character once the input type has changed, using
                // 0 when the text is null.
                sbp_etPwd.setSelection(sbp_etPwd.text?.length ?: 0)
            }
            R.id.sbp_tvGetCard -> {
                // An empty or malformed number returns early with a toast, and the button stays
                // enabled.
                val phoneNum = sbp_et_phone.text.toString().trim()
                if (TextUtils.isEmpty(phoneNum)) {
                    toast(getString(R.string.hint_phone_register)
                    )
                    return
                }
                if (!isMobileNO(phoneNum)) {
                    toast(getString(R.string.error_regex_phone)
                    )
                    return
                }

                closeInput()
                // The button is disabled before the request so repeated taps cannot send several
                // codes; onVerify re-enables it on failure, and TimeCounter re-enables it when the
                // countdown ends.
                sbp_tvGetCard.isEnabled = false
                verify(phoneNum, 12)
            }
            R.id.sbp_btnSure -> {
                // Stored in fields rather than locals because the dialog callback created in
                // submit reads them after this method returns.
                phone = sbp_et_phone.text.toString().trim()
                val verification = sbp_etCard.text.toString().trim()
                password = sbp_etPwd.text.toString().trim()

                if (phone.isNullOrEmpty()) {
                    toast(getString(R.string.hint_phone_register)
                    )
                    return
                }
                if (verification.isEmpty()) {
                    toast(getString(R.string.toast_sms_error))
                    return
                }
                if (password.isNullOrEmpty()) {
                    toast(getString(R.string.hint_pw_register))
                    return
                }
                // The trimmed length must be 3 to 15 inclusive: a 2-character or 16-character
                // password is rejected, while "abc" passes.
                if (password!!.length < 3 || password!!.length > 15) {
                    toast("请输入3~15个字符")
                    return
                }
                closeInput()
                // Forget mode must first find the project registered for the phone; update mode
                // uses the project already saved in Config.
                if (pageFlag == FORGET_PWD) {
                    loginVm.getProjectInfo(phone!!)
                        .observe(this, Observer { resource ->
                            when (resource.state) {
                                ResourceState.Success -> {
                                    // An empty or missing projectName counts as no registered
                                    // account. submit runs only when both the name and the id are
                                    // non-null, so a name with a null id does nothing here.
                                    if (resource.data?.projectName.isNullOrEmpty()) {
                                        toast("未找到注册账号")
                                    } else {
                                        resource.data?.projectName?.let {
                                            resource.data?.projectId?.let { it1 ->
                                                submit(
                                                    verification,
                                                    it, it1
                                                )
                                            }
                                        }
                                    }
                                }
                                ResourceState.Failure -> {
                                    // A failure with no data and code 200 is shown as no account
                                    // found; other failures show the server message only when one
                                    // is present.
                                    if (resource.data == null && resource.code == 200) {
                                        toast("未找到注册账号")
                                    } else {
                                        if (!resource.message.isNullOrEmpty()) {
                                            toast(resource.message
                                            )
                                        }
                                    }
                                }
                            }
                        })
                } else if (pageFlag == UPDATE_PWD) {
                    submit(verification, Config.lastProjectName, Config.lastProjectId)
                }
            }
        }
    }

    /**
     * Shows a dialog naming the project; the reset request is sent only from its submitListener,
     * using the phone and password stored on the confirm tap.
     */
    private fun submit(verification: String, projectName: String, projectId: Int) {
        val dialog = UpdatePwdDialog(projectName, this)
        dialog.submitListener = {
            resetPassword(phone!!, password!!, 1, verification, projectId)
        }
        dialog.show(supportFragmentManager, "SbpUpdatePwd")
    }

    private fun resetPassword(
        phone: String,
        password: String,
        verifyMode: Int,
        verification: String,
        projectId: Int
    ) {
        // A projectId of Int.MIN_VALUE is sent as an empty string; any other id is sent as its
        // decimal text, for example 42 as "42".
        loginVm.resetPassword(phone, password, verifyMode, verification, if (projectId == Int.MIN_VALUE) "" else projectId.toString()).observe(this,
            Observer {
                when (it.state) {
                    ResourceState.Success -> onResetPassword(true, "")
                    ResourceState.Failure -> onResetPassword(false, it.message)
                }
            })
    }


    /**
     * On success, routes to /scaffold/index with FLAG_ACTIVITY_CLEAR_TOP and logout=true; on
     * failure, shows the server message as a toast.
     */
    private fun onResetPassword(success: Boolean, msg: String?) {
        if (success) {
            TipManager.showToast(this, "修改成功")
            val postcard = ARouterUtil.getARouter().build("/scaffold/index")
            postcard.withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            postcard.withBoolean("logout", true)
            postcard.navigation(this)
        } else {
            TipManager.showToast(this, msg)
        }
    }

    /**
     * Requests a code for the phone with the given type; the only caller passes 12.
     */
    private fun verify(phone: String, type: Int) {
        loginVm.verify(phone, type).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> onVerify(true, "")
                ResourceState.Failure -> onVerify(false, null)
            }
        })
    }

    /**
     * On success, starts a 60-second countdown that ticks once per second. On failure, only
     * re-enables the button, with no message shown.
     */
    private fun onVerify(success: Boolean, msg: String?) {
        if (success) {
            sbp_tvGetCard.setBackgroundResource(R.drawable.sbp_forget_pwd_bg_true)
            sbp_tvGetCard.isEnabled = false
            timeCounter = TimeCounter(this, TIME_COUNT_SEND_VERIFICATION_CODE, 1000)
            timeCounter!!.start()
        } else {
            sbp_tvGetCard.isEnabled = true
        }
    }

    /**
     * Holds the activity through a WeakReference so a pending countdown does not keep a destroyed
     * activity alive; each callback does nothing once the reference is cleared.
     */
    class TimeCounter : CountDownTimer {

        private var reference: WeakReference<SbpUpdatePwdActivity>? = null

        constructor(activity: SbpUpdatePwdActivity, millisInFuture: Long, countDownInterval: Long) : super(
            millisInFuture,
            countDownInterval
        ) {
            reference = WeakReference(activity)
        }

        override fun onTick(millisUntilFinished: Long) {
            reference?.get()?.let {
                // Shows the whole seconds left, using integer division; for example, 59400 ms
                // shows 59.
                it.sbp_tvGetCard.text = "重新获取(" + millisUntilFinished / 1000 + ")"
            }
        }

        /**
         * Restores the idle background and label and re-enables the button so another code can be
         * requested.
         */
        override fun onFinish() {
            reference?.get()?.let {
                it.sbp_tvGetCard.setBackgroundResource(R.drawable.sbp_forget_pwd_bg_false)
                it.sbp_tvGetCard.setText(R.string.fetch_verification_code)
                it.sbp_tvGetCard.isEnabled = true
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops further onTick and onFinish calls once the screen is gone.
        timeCounter?.cancel()
        timeCounter = null
    }

    companion object {
        /**
         * 60 × 1000 = 60000 ms, the length of the countdown after a code is sent.
         */
        private const val TIME_COUNT_SEND_VERIFICATION_CODE = (60 * 1000).toLong()
        private const val TO_KEY = "to"
        const val FORGET_PWD = 1
        const val UPDATE_PWD = 2

        /**
         * The entry point for other screens: `to` is stored under TO_KEY and read back in setup,
         * where FORGET_PWD or UPDATE_PWD choose the mode.
         */
        fun lunch(context: Context, to: Int) {
            ARouterUtil.getARouter().build("/sbp/SbpUpdatePwdActivity")
                .withInt(TO_KEY, to)
                .navigation(context)
        }
    }
}
