/*
 * Cancels the account in two steps. The get-code button asks LoginVm to send a VERIFY_TYPE code to
 * the current user's phone. Submit sends the typed code with the last project id to userWithdraw,
 * and on success opens the success page and finishes. A sent code starts a 60-second TimeCounter
 * that updates the button every second, then restores its idle look and enables it. The timer
 * reaches the activity only through a WeakReference, and onDestroy cancels it.
 */
package cn.welverex.sbp.ui.login

import android.os.CountDownTimer
import android.widget.EditText
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.toast
import cn.welverex.sbp.R
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.service.vm.LoginVm
import cn.welverex.sbp.utils.covertPhone
import cn.welverex.sbp.utils.initSbpBar

import com.alibaba.android.arouter.facade.annotation.Route

import java.lang.ref.WeakReference

/**
 * 注销账号之验证码：给当前账号的手机号发验证码，凭验证码注销当前项目的账号，成功后进入注销成功页
 */
@Route(path = "/sbp/SbpLoginServiceCodeActivity")
class SbpLoginServiceCodeActivity : BaseActivity() {

    private val loginVm: LoginVm by lazy { ViewModelProviders.of(this).get(LoginVm::class.java) }

    private var timeCounter: TimeCounter? = null

    /**
     * Lazy, so the view is looked up after setContentView; TimeCounter reaches it through the
     * activity.
     */
    private val tvGetCode by lazy { findViewById<TextView>(R.id.tvGetCode) }

    override fun setup() {
        setContentView(R.layout.sbp_activity_login_service_code)
        initSbpBar(findViewById(R.id.tool_bar), R.string.log_out_code_title)

        // Without user info an empty phone is both shown and sent with the request.
        val phone = Config.userInfo?.phone ?: ""
        findViewById<TextView>(R.id.tvPhone).text = getString(R.string.log_out_code_phone, phone.covertPhone())
        tvGetCode.setOnClickListener {
            // Disabled until the request answers, so repeated taps send one code.
            tvGetCode.isEnabled = false
            loginVm.verifyCancellation(phone, VERIFY_TYPE).observe(this, Observer {
                when (it.state) {
                    ResourceState.Success -> {
                        tvGetCode.setBackgroundResource(R.drawable.sbp_forget_pwd_bg_true)
                        timeCounter = TimeCounter(this, TIME_COUNT_SEND_VERIFICATION_CODE, 1000)
                        // The button stays disabled from the tap until onFinish, so only one timer
                        // runs at a time.
                        timeCounter!!.start()
                    }
                    // Only a failure re-enables the button at once; after success it waits for the
                    // countdown to end.
                    ResourceState.Failure -> tvGetCode.isEnabled = true
                }
            })
        }
        findViewById<TextView>(R.id.tvSubmit).setOnClickListener {
            val code = findViewById<EditText>(R.id.etCode).text.toString().trim()
            // An empty code is rejected here without any request.
            if (code.isEmpty()) {
                toast(getString(R.string.toast_sms_error))
                return@setOnClickListener
            }
            loginVm.userWithdraw(code, Config.lastProjectId).observe(this, Observer {
                when (it.state) {
                    ResourceState.Success -> {
                        ARouterUtil.navigation("/sbp/SbpLoginServiceSuccessActivity")
                        finish()
                    }
                    ResourceState.Failure -> TipManager.showToast(this, it.message)
                }
            })
        }
    }

    /** Counts the wait for the next code down on the button; holds the activity weakly. */
    class TimeCounter(activity: SbpLoginServiceCodeActivity, millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {

        /**
         * Held weakly, so a timer still counting does not keep a closed activity alive.
         */
        private val reference = WeakReference(activity)

        override fun onTick(millisUntilFinished: Long) {
            // Integer division floors the value: 59500 ms left shows "重新获取(59)".
            reference.get()?.let { it.tvGetCode.text = "重新获取(" + millisUntilFinished / 1000 + ")" }
        }

        override fun onFinish() {
            reference.get()?.let {
                it.tvGetCode.setBackgroundResource(R.drawable.sbp_forget_pwd_bg_false)
                it.tvGetCode.setText(R.string.fetch_verification_code)
                it.tvGetCode.isEnabled = true
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops any further ticks or finish from touching the destroyed views.
        timeCounter?.cancel()
        timeCounter = null
    }

    companion object {
        /**
         * At the 1000 ms interval passed to TimeCounter, this gives a countdown of about 60 ticks.
         */
        private const val TIME_COUNT_SEND_VERIFICATION_CODE = 60 * 1000L

        /** 验证码类型：注销账号 */
        private const val VERIFY_TYPE = 13
    }
}
