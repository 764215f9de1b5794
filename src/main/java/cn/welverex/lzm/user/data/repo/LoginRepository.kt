/*
 * Wraps the account endpoints of UserService. Each method builds a request body and wraps it in an
 * anonymous NetworkBoundResource or NetworkBoundResource2, whose loadFromNet runs the call through
 * RetrofitManager.exec. The caller observes the result through asLiveData(). Login has extra side
 * effects when the response carries a token: it saves the token, reports a login event and stores
 * the user JSON under "user_info". In debug builds it also keeps a local list of phone and
 * password pairs. Register and reset send a SHA-256 digest of the password instead of the plain
 * password.
 */
package cn.welverex.lzm.user.data.repo

import androidx.lifecycle.LiveData
import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.NetworkBoundResource
import cn.welverex.lzm.common.data.NetworkBoundResource2
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.net.RetrofitManager
import cn.welverex.lzm.common.util.AppUtils
import cn.welverex.lzm.common.util.BodyBuilder
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.user.dao.UserDbUtil
import cn.welverex.lzm.user.data.bean.LoginInfo
import cn.welverex.lzm.user.data.bean.LoginResp
import cn.welverex.lzm.user.data.bean.LoginedUser
import cn.welverex.lzm.user.data.service.UserService
import com.google.gson.Gson
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.essentials.StringUtils
import java.util.Locale

class LoginRepository {
    /**
     * Created when the repository is constructed and shared by every request method below.
     */
    val service: UserService = RetrofitManager.create(UserService::class.java)

    fun login(loginInfo: LoginInfo): LiveData<Resource<LoginResp>> {
        // localPwd is copied out and cleared before the request. The LoginInfo passed to
        // service.login then carries an empty localPwd, while the debug account list below still
        // gets the original value.
        val localPwd = loginInfo.localPwd
        loginInfo.localPwd = ""
        return object : NetworkBoundResource<LoginResp, LoginInfo>() {
            override fun loadFromNet(): LiveData<NetResp<LoginResp>> {
                return RetrofitManager.exec(service.login(loginInfo))
            }

            override fun processResponse(response: NetResp<LoginResp>): LoginResp? {
                val data = response.data
                // If data is missing or its token is null, every side effect is skipped, but data
                // is still returned at the end.
                if (data?.token != null) {
                    ITokenProviderHelper.saveToken(data.token)
                    // When userId is null, the login event gets an empty string instead.
                    data.user?.apply {
                        EventCollectUtil.login(phone, userId?.toString() ?: "")
                    }
                    // Serialized with the lazy gson field below, so Gson is first built here.
                    SpAccessor.put("user_info", gson.toJson(data.user))

                    if (AppUtils.isDebug()) {
                        // Launched in GlobalScope and not awaited, so processResponse returns
                        // before the database write finishes.
                        GlobalScope.launch {
                            val loginUsers = UserDbUtil.queryLoginUsers()
                            val users = loginUsers ?: listOf()

                            val newUsers = mutableListOf<LoginedUser>()
                            newUsers.addAll(users)

                            // Entries are matched by phone only. A repeat login updates that entry
                            // in place instead of adding a second one. For example, two logins
                            // with one phone leave a single entry holding the later time.
                            val loginedUser = newUsers.find { it.phone  == loginInfo.phone}
                            if (loginedUser == null) {
                                newUsers.add(LoginedUser(
                                    phone = loginInfo.phone,
                                    password = localPwd,
                                    time = System.currentTimeMillis()
                                ))
                            } else {
                                loginedUser.password = localPwd
                                loginedUser.time = System.currentTimeMillis()
                            }

                            // The whole merged list is written back, including entries this login
                            // did not touch.
                            UserDbUtil.saveLoginUsers(newUsers)
                        }
                    }
                }
                return data

            }
            /**
             * Login overrides toastNetError to false, as resetPassword does.
             */
            override fun toastNetError() = false
        }.asLiveData()
    }

    fun logout(): LiveData<Resource<Map<String, Any>>> {
        return object : NetworkBoundResource2<Map<String, Any>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> {
                return RetrofitManager.exec(service.logout())
            }
            /**
             * The logout event is reported before the base processing runs, for any response that
             * reaches processResponse.
             */
            override fun processResponse(response: NetResp<Map<String, Any>>): Map<String, Any>? {
                EventCollectUtil.logout()
                return super.processResponse(response)
            }
        }.asLiveData()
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
        // The password is sent as its SHA-256 digest, lowercased with the default locale. The !!
        // throws if digest returns null.
        val pwd = StringUtils.digest(password, "SHA-256", "UTF-8")!!.toLowerCase(
            Locale.getDefault()
        )
        val body = BodyBuilder()
            .put("phone", phone)
            .put("password", pwd)
            .put("nickname", nickname)
            .put("gender", gender)
            .put("deviceId", deviceId)
            .put("captcha", captcha)
            .put("deviceType", deviceType)
            .build()

        return object : NetworkBoundResource2<Map<String, Any>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> {
                return RetrofitManager.exec(service.register(body))
            }


            override fun processResponse(response: NetResp<Map<String, Any>>): Map<String, Any>? {
                // Reported before delegating to the base class, whatever the response holds.
                EventCollectUtil.userRegister(phone)
                return super.processResponse(response)
            }
        }.asLiveData()
    }

    /**
     * There are no overrides here, so result handling is left entirely to NetworkBoundResource2.
     */
    fun verify(phone: String, type: Int): LiveData<Resource<Map<String, Any>>> {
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

    fun userWithdraw(captcha: String) : LiveData<Resource<Map<String, Any>>>{
        val body = BodyBuilder()
            .put("captcha", captcha)
            .build()
        return object : NetworkBoundResource2<Map<String, Any>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> {
                return RetrofitManager.exec(service.userWithdraw(body))
            }
        }.asLiveData()
    }

    /**
     * Unlike the other calls here, this one returns a list of strings.
     */
    fun checkWithdraw() : LiveData<Resource<List<String>>>{
        return object : NetworkBoundResource2<List<String>>() {
            override fun loadFromNet(): LiveData<NetResp<List<String>>> {
                return RetrofitManager.exec(service.checkWithdraw())
            }
        }.asLiveData()
    }

    fun resetPassword(
        phone: String,
        password: String,
        deviceId: String,
        deviceType: Int,
        captcha: String
    ): LiveData<Resource<Map<String, Any>>> {
        // Hashed the same way as in register, so both endpoints receive the same digest for the
        // same password.
        val pwd = StringUtils.digest(password, "SHA-256", "UTF-8")!!.toLowerCase(
            Locale.getDefault()
        )
        val body = BodyBuilder()
            .put("phone", phone)
            .put("password", pwd)
            .put("deviceId", deviceId)
            .put("captcha", captcha)
            .put("deviceType", deviceType)
            .build()
        return object : NetworkBoundResource2<Map<String, Any>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> {
                return RetrofitManager.exec(service.resetPassword(body))
            }

            override fun toastNetError() = false
        }.asLiveData()
    }

    /**
     * Lazy, so Gson is only built once a login with a token stores user_info.
     */
    internal val gson by lazy {
        Gson()
    }
}
