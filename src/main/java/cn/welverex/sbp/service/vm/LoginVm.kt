/*
 * A ViewModel that sends each login and account call to one LoginRepository and returns that
 * repository's LiveData of Resource untouched. It keeps no state of its own and adds no
 * transformation, so any change to request or result handling belongs in the repository.
 */
package cn.welverex.sbp.service.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import cn.welverex.lzm.common.data.Resource
import cn.welverex.sbp.bean.LoginResp
import cn.welverex.sbp.bean.SbpUpdateProjectBean
import cn.welverex.sbp.service.repo.LoginRepository

/**
 * The repository is built lazily on the first call and then shared by every method for the life of
 * this ViewModel.
 */
class LoginVm : ViewModel() {
    /**
     * 登陆Vm
     */
    private val loginResp by lazy { LoginRepository() }

    fun login(phone: String, pass: String): LiveData<Resource<LoginResp>> {
        return loginResp.login(phone, pass)
    }

    fun logout(): LiveData<Resource<Any>> {
        return loginResp.logout()
    }

    fun verify(phone: String, type: Int): LiveData<Resource<Map<String, Any>>> {
        return loginResp.verify(phone, type)
    }

    /**
     * All five arguments pass through in order; projectId is a String here.
     */
    fun resetPassword(phone: String, password: String, deviceType: Int, captcha: String, projectId: String): LiveData<Resource<Map<String, Any>>> {
        return loginResp.resetPassword(phone, password, deviceType, captcha, projectId)
    }

    fun getProjectInfo(phone: String): LiveData<Resource<SbpUpdateProjectBean>> {
        return loginResp.getProjectInfo(phone)
    }

    fun verifyCancellation(phone: String, type: Int): LiveData<Resource<Map<String, Any>>> {
        return loginResp.verifyCancellation(phone, type)
    }

    /**
     * Unlike resetPassword, projectId is an Int in this call.
     */
    fun  userWithdraw(captcha: String, projectId: Int): LiveData<Resource<Map<String, Any>>> {
        return loginResp.userWithdraw(captcha,projectId)
    }

}
