/*
 * Logs in with phone and password. login trims both fields, rejects an empty one with a toast,
 * then disables the button and observes LoginVm.login. Success opens MainActivity with its content
 * shown and closes this screen. Failure re-enables the button and toasts the message, and any
 * other state leaves the button disabled.
 */
package cn.welverex.sbp.ui.login

import android.text.TextUtils
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.route.SbpPath
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.scaffold.ui.MainActivity
import cn.welverex.sbp.R
import cn.welverex.sbp.service.vm.LoginVm
import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.activity_sbp_login.*

/**
 * 登录
 */
@Route(path = SbpPath.LOGIN_PAGE)
class LoginActivity : BaseActivity() {

    private val loginVm: LoginVm by lazy { ViewModelProviders.of(this).get(LoginVm::class.java) }

    override fun setup() {
        setContentView(R.layout.activity_sbp_login)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        sbp_btnLogin.setOnClickListener { login() }
        // A tap anywhere on the background hides the keyboard.
        llSbpLoginRootView.setOnClickListener { closeInput() }
    }

    private fun login() {
        val phone = sbp_et_phone.text.toString().trim()
        val password = sbp_etPwd.text.toString().trim()
        if (TextUtils.isEmpty(phone)) {
            toast(getString(R.string.hint_phone_register))
            return
        }
        if (TextUtils.isEmpty(password)) {
            toast(getString(R.string.hint_pwd_login))
            return
        }
        closeInput()
        // Disabled while the request runs, so repeated taps cannot start a second login; only
        // Failure enables it again.
        sbp_btnLogin.isEnabled = false
        // Each attempt observes a new LiveData tied to this activity's lifecycle.
        loginVm.login(phone, password).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    MainActivity.lunch(this, showContent = true)
                    // Finished after navigating, so Back from the main screen does not return to
                    // login.
                    finish()
                }
                ResourceState.Failure -> {
                    sbp_btnLogin.isEnabled = true
                    toast(it.message)
                }
                else -> {
                }
            }
        })
    }
}
