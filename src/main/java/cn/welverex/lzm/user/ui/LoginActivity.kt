/*
 * Binds the login layout to LoginVm and to this activity, then handles the screen's own controls:
 * the phone clear button, the password visibility switch and the login history list. A login tap
 * sends the phone and password through LoginVm and observes the answer with this activity's
 * lifecycle.
 */
package cn.welverex.lzm.user.ui

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.route.UserPath
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.scaffold.ui.MainActivity
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.databinding.ActivityLoginBinding
import cn.welverex.lzm.user.ui.vm.LoginVm
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * 登录页
 * The binding calls loginClick, register and forgetPassWord; the button is enabled by
 * LoginVm.loginEnable once both fields have text.
 */
@Route(path = UserPath.LOGIN)
class LoginActivity : BaseActivity() {

    /**
     * Created on first use, once the activity exists for ViewModelProviders to scope it to.
     */
    private val loginVm by lazy { ViewModelProviders.of(this).get(LoginVm::class.java) }
    private lateinit var binding: ActivityLoginBinding

    override fun setup() {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_login)
        binding.loginVm = loginVm
        binding.loginActivity = this

        // Clears only the phone field; the password is kept.
        binding.ivLoginInputClear.setOnClickListener { binding.etLoginPhone.setText("") }
        binding.cbPasswordSwitch.setOnCheckedChangeListener { _, isChecked ->
            binding.etLoginPassword.transformationMethod = if (isChecked) {
                HideReturnsTransformationMethod.getInstance()
            } else {
                PasswordTransformationMethod.getInstance()
            }
            // Changing the transformation method moves the cursor, so it is put back at the end of
            // the password.
            binding.etLoginPassword.setSelection(binding.etLoginPassword.text.length)
        }

        // 登录历史（仅debug包有记录）：手机号获得焦点时展开，点选后填入
        binding.viewHistory.listener = {
            binding.etLoginPhone.setText(it.phone)
            binding.etLoginPassword.setText(it.password)
            binding.viewHistory.hide()
        }
        binding.etLoginPhone.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) binding.viewHistory.show() else binding.viewHistory.hide()
        }
    }

    fun loginClick(view: View) {
        closeInput()
        // The phone is trimmed, but the password is sent exactly as typed.
        val phone = binding.etLoginPhone.text.toString().trim()
        val pwd = binding.etLoginPassword.text.toString()
        // Sent with an empty device id and device type 1. Each tap observes a new LiveData, so
        // every answer reaches only the tap that asked for it.
        loginVm.login(phone, pwd, "", 1).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    toast(R.string.login_success)
                    MainActivity.lunch(this, showContent = true)
                    // Finished after the main screen is launched, so back does not return to
                    // login.
                    finish()
                }
                ResourceState.Failure -> {
                    toast(it.message)
                }
                else -> {
                }
            }
        })
    }

    fun register(view: View) {
        ARouterUtil.navigation(this, UserPath.USER_REGISTER)
    }

    fun forgetPassWord(view: View) {
        // Passes FORGET_PWD under the key "to" for the password screen to read.
        ARouterUtil.navigation(this, UserPath.USER_FORGET_PASSWORD, "to", ForgetPwActivity.FORGET_PWD)
    }
}
