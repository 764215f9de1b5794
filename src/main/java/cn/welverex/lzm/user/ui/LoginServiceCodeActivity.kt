/*
 * Shows the masked phone, sends the SMS code on demand with a resend countdown, and submits the
 * typed code to close the account. Each request is a LiveData observed with this activity's
 * lifecycle. The timer and the loading dialog are kept in fields so that onDestroy can stop and
 * close them.
 */
package cn.welverex.lzm.user.ui

import android.os.CountDownTimer
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.ResUtil
import cn.welverex.lzm.common.util.StringUtil
import cn.welverex.lzm.common.util.initTitleBar
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.ui.vm.LoginVm

import com.alibaba.android.arouter.facade.annotation.Route

import kotlinx.android.synthetic.main.user_activity_login_service_code.*
import java.lang.ref.WeakReference

/**
 * The code step of closing the account, opened by LogoutServiceActivity once checkWithdraw finds
 * nothing open: an SMS code is sent to the logged-in phone, and with it userWithdraw closes the
 * account, then LoginServiceSuccessActivity tells so.
 */
@Route(path = "/user/LoginServiceCodeActivity")
class LoginServiceCodeActivity : BaseActivity() {

    companion object {
        private const val TIME_COUNT_SEND_VERIFICATION_CODE: Long = 60 * 1000
        /** SMS purpose of the close code (register sends 11, the password reset 12). */
        private const val SMS_TYPE_WITHDRAW = 13
    }

    private val loginVm by lazy { ViewModelProviders.of(this).get(LoginVm::class.java) }
    private var loadingDialog: LoadingDialog? = null
    /**
     * Set only after a code was sent, and kept so that onDestroy can cancel it.
     */
    private var timeCounter: TimeCounter? = null

    override fun setup() {
        setContentView(R.layout.user_activity_login_service_code)
        initTitleBar(findViewById(R.id.tool_bar), R.string.log_out_apply)

        // The code goes to the phone of the account being closed.
        val phone = SpAccessor.getUserPhone()
        // The phone is masked by StringUtil before it is shown.
        tvCodePhone.text = String.format(getString(R.string.log_out_code_phone_user), StringUtil.showPhoneNumber(phone))
        loadingDialog = LoadingDialog(this, "正在加载中")

        tvGetCode.setOnClickListener {
            // Disabled before the request so repeated taps send one code; a failure enables it
            // again, a success after the countdown.
            tvGetCode.isEnabled = false
            // Observed with this activity's lifecycle, so an answer that arrives after destroy
            // reaches nobody.
            loginVm.verify(phone, SMS_TYPE_WITHDRAW).observe(this, Observer {
                when (it.state) {
                    ResourceState.Success -> {
                        // The countdown starts only once the server confirms the send; each
                        // success puts a new TimeCounter in the field.
                        timeCounter = TimeCounter(this, TIME_COUNT_SEND_VERIFICATION_CODE, 1000)
                        timeCounter?.start()
                    }
                    ResourceState.Failure -> tvGetCode.isEnabled = true
                    else -> {
                    }
                }
            })
        }

        tvSubmit.setOnClickListener {
            val code = etCode.text.toString().trim()
            // An empty code is caught here, and no request is sent.
            if (code.isEmpty()) {
                toast(getString(R.string.toast_sms_error))
                return@setOnClickListener
            }
            // Shown before the request and closed on both success and failure.
            loadingDialog?.show()
            // A refusal (a wrong code, an order still open) is toasted with the server's message
            // and the screen stays.
            loginVm.userWithdraw(code).observe(this, Observer {
                when (it.state) {
                    ResourceState.Success -> {
                        loadingDialog?.close()
                        // The success screen is opened by its route path and this one is finished,
                        // so back skips the code step.
                        ARouterUtil.navigation(this, "/user/LoginServiceSuccessActivity")
                        finish()
                    }
                    ResourceState.Failure -> loadingDialog?.close()
                    else -> {
                    }
                }
            })
        }
    }

    /**
     * Cancelling stops further ticks, and the dialog is closed so it does not outlive the window.
     */
    override fun onDestroy() {
        super.onDestroy()
        timeCounter?.cancel()
        timeCounter = null
        loadingDialog?.close()
    }

    /** Counts down on the "get code" button, holding the screen only weakly. */
    class TimeCounter(activity: LoginServiceCodeActivity, millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {

        /**
         * A weak reference, so a pending tick does not keep a destroyed screen in memory; later
         * ticks find null and do nothing.
         */
        private val reference = WeakReference(activity)

        override fun onTick(millisUntilFinished: Long) {
            // For example, 42 300 ms left shows 42, because the division drops the remainder.
            reference.get()?.tvGetCode?.text =
                String.format(ResUtil.str(R.string.time_count_down_fetch_code), millisUntilFinished / 1000)
        }

        override fun onFinish() {
            reference.get()?.apply {
                // Restores the button's label and enables it for the next send.
                tvGetCode.setText(R.string.fetch_verification_code)
                tvGetCode.isEnabled = true
            }
        }
    }
}
