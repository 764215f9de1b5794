/*
 * Builds the account requests: login, logout, SMS verification, password reset, project lookup and
 * account cancellation. Each is wrapped in an anonymous NetworkBoundResource2, and callers observe
 * the result of its asLiveData. Bodies are assembled with BodyBuilder, and passwords leave the
 * device only as lowercased SHA-256 digests. Two getters call RetrofitManager.create on every
 * read: one on the default base and one on Config.projectDomain. verify uses the latter, while
 * verifyCancellation sends the same body shape through the former.
 */
package cn.welverex.sbp.service.repo

import androidx.lifecycle.LiveData
import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.NetworkBoundResource2
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.net.RetrofitManager
import cn.welverex.lzm.common.util.BodyBuilder
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.sbp.bean.LoginResp
import cn.welverex.sbp.bean.SbpUpdateProjectBean
import cn.welverex.sbp.bean.save
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.service.SbpService
import cn.welverex.sbp.utils.PushUtils
import org.greenrobot.essentials.StringUtils
import java.util.Locale

class LoginRepository {

    /**
     * Created through RetrofitManager.create on each access, against its default base.
     */
    val service: SbpService
        get() = RetrofitManager.create(SbpService::class.java)

    /**
     * Same service interface bound to Config.projectDomain. In this class only verify goes through
     * it.
     */
    val smsService: SbpService
        get() = RetrofitManager.create(SbpService::class.java, Config.projectDomain)

    fun login(phone: String, pass: String): LiveData<Resource<LoginResp>> {
        // The password is hashed from its UTF-8 bytes and lowercased, and deviceId comes from
        // PushUtils.getClientId().
        val body = BodyBuilder()
            .put("phone", phone)
            .put("password", StringUtils.digest(pass, "SHA-256", "UTF-8").toLowerCase(Locale.getDefault()))
            .put("deviceId", PushUtils.getClientId())
            .put("deviceType", 1)
            .build()
        return object : NetworkBoundResource2<LoginResp>() {
            override fun loadFromNet(): LiveData<NetResp<LoginResp>> {
                return RetrofitManager.exec(service.login(body))
            }

            // Persists the response with the raw phone and password, not the digest, through the
            // save extension before passing it on.
            override fun processResponse(response: NetResp<LoginResp>): LoginResp? {
                val loginResp = response.data
                loginResp.save(phone, pass)
                return loginResp
            }
        }.asLiveData()
    }

    fun logout(): LiveData<Resource<Any>> {
        return object : NetworkBoundResource2<Any>() {
            override fun loadFromNet(): LiveData<NetResp<Any>> {
                return RetrofitManager.exec(service.logout())
            }

            /**
             * EventCollectUtil.logout runs only when a response reaches processResponse. The
             * returned value is left to the base class.
             */
            override fun processResponse(response: NetResp<Any>): Any? {
                EventCollectUtil.logout()
                return super.processResponse(response)
            }
        }.asLiveData()
    }

    fun verify(phone: String, type: Int): LiveData<Resource<Map<String, Any>>> {
        val body = BodyBuilder()
            .put("phone", phone)
            .put("type", type)
            .build()
        return object : NetworkBoundResource2<Map<String, Any>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> {
                // Goes through smsService on the project domain, unlike verifyCancellation.
                return RetrofitManager.exec(smsService.verify(body))
            }
        }.asLiveData()
    }

    fun resetPassword(
        phone: String, password: String, deviceType: Int,
        captcha: String, projectId: String
    ): LiveData<Resource<Map<String,Any>>> {
        // Hashed exactly as in login, so both requests carry the password in the same form.
        val body = BodyBuilder()
            .put("phone", phone)
            .put("password", StringUtils.digest(password, "SHA-256", "UTF-8").toLowerCase(Locale.getDefault()))
            .put("captcha", captcha)
            .put("deviceType", deviceType)
            .put("projectId", projectId)
            .build()
        return object : NetworkBoundResource2<Map<String,Any>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String,Any>>> {
                return RetrofitManager.exec(service.resetPassword(body))
            }

            // Returning false turns off the base class's network-error toast for this request.
            override fun toastNetError(): Boolean {
                return false
            }
        }.asLiveData()
    }

    /**
     * 更新项目信息
     */
    fun getProjectInfo(phone:String): LiveData<Resource<SbpUpdateProjectBean>> {
        return object : NetworkBoundResource2<SbpUpdateProjectBean>() {
            override fun loadFromNet(): LiveData<NetResp<SbpUpdateProjectBean>> {
                return RetrofitManager.exec(service.getProjectInfo(phone))
            }

            /**
             * Network-error toast suppressed here too, as in resetPassword.
             */
            override fun toastNetError(): Boolean {
                return false
            }
        }.asLiveData()
    }

    /**
     * 注销账号之验证验证码
     * */
     fun verifyCancellation(phone: String, type: Int): LiveData<Resource<Map<String, Any>>> {
        // Same phone and type body as verify, but sent through the default-base service.
        val body = BodyBuilder()
            .put("phone", phone)
            .put("type", type)
            .build()
        return object : NetworkBoundResource2<Map<String, Any>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> {
                return RetrofitManager.exec(service.verify(body))
            }
        }.asLiveData()
    }

    /**
     * 注销账号
     */
   fun userWithdraw(captcha: String, projectId: Int): LiveData<Resource<Map<String, Any>>> {
      // projectId is an Int here, whereas resetPassword sends it as a String.
      val body= BodyBuilder().put("captcha",captcha).put("projectId",projectId).build()
        return object : NetworkBoundResource2<Map<String, Any>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> {
                return RetrofitManager.exec(service.userWithdraw(body))
            }
        }.asLiveData()
    }
}
