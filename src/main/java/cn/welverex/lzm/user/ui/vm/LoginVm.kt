/*
 * Sits between the account screens and LoginRepository. Each request method passes its arguments
 * straight through, and login first packs them into a LoginInfo. Two private flags record whether
 * each login field has text, and every edit recomputes loginEnable from both.
 */
package cn.welverex.lzm.user.ui.vm

import androidx.databinding.ObservableBoolean
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.user.data.bean.LoginInfo
import cn.welverex.lzm.user.data.bean.LoginResp
import cn.welverex.lzm.user.data.repo.LoginRepository

/**
 * 登录、注册、找回密码、退出登录
 * Each call returns a fresh LiveData from the repository; the login screen's button state follows
 * the two input fields through loginEnable.
 */
class LoginVm : ViewModel() {
    /**
     * Built on the first request.
     */
    private val loginRepository by lazy { LoginRepository() }

    /**   手机号与密码都已输入时登录按钮可用   */
    val loginEnable = ObservableBoolean(false)

    /**
     * Both start false, matching the empty fields of a new screen.
     */
    private var phoneInput = false
    private var pwdInput = false

    /**
     * The parameters match TextWatcher.onTextChanged, so a binding layout can call this on each
     * edit; only s is read. Typing a phone while the password is empty sets phoneInput but leaves
     * loginEnable false.
     */
    fun onPhoneChange(s: CharSequence, start: Int, before: Int, count: Int) {
        phoneInput = s.isNotEmpty()
        loginEnable.set(phoneInput && pwdInput)
    }

    fun onPwdChange(s: CharSequence, start: Int, before: Int, count: Int) {
        pwdInput = s.isNotEmpty()
        loginEnable.set(phoneInput && pwdInput)
    }

    /**
     * LoginActivity passes an empty device id and device type 1.
     */
    fun login(phone: String, password: String, deviceId: String, deviceType: Int): LiveData<Resource<LoginResp>> {
        val loginInfo = LoginInfo()
        loginInfo.phone = phone
        loginInfo.password = password
        loginInfo.deviceId = deviceId
        loginInfo.deviceType = deviceType
        return loginRepository.login(loginInfo)
    }

    fun logout(): LiveData<Resource<Map<String, Any>>> {
        return loginRepository.logout()
    }

    /**
     * type selects the SMS purpose; the close-account screen passes 13.
     */
    fun verify(phone: String, type: Int): LiveData<Resource<Map<String, Any>>> {
        return loginRepository.verify(phone, type)
    }

    fun register(
        phone: String,
        password: String,
        deviceType: Int,
        deviceId: String,
        nickname: String,
        captcha: String,
        gender: Int
    ): LiveData<Resource<Map<String, Any>>> {
        return loginRepository.register(phone, password, deviceType, deviceId, nickname, captcha, gender)
    }

    fun resetPassword(
        phone: String,
        password: String,
        deviceId: String,
        deviceType: Int,
        captcha: String
    ): LiveData<Resource<Map<String, Any>>> {
        return loginRepository.resetPassword(phone, password, deviceId, deviceType, captcha)
    }

    fun checkWithdraw(): LiveData<Resource<List<String>>> {
        return loginRepository.checkWithdraw()
    }

    /**
     * Takes only the SMS code; no phone or user id is passed from here.
     */
    fun userWithdraw(captcha: String): LiveData<Resource<Map<String, Any>>> {
        return loginRepository.userWithdraw(captcha)
    }
}
