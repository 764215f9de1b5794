/*
 * Wraps the user module's server calls so that each one returns a LiveData of Resource, covering
 * company search and list, joining a company, identity authentication, visitor invitations,
 * feedback, member review, order counts, push id reporting and the personal center menu. Each
 * public method builds any request body right away. It then returns an anonymous
 * NetworkBoundResource2 whose loadFromNet passes one UserService call through
 * RetrofitManager.exec, and asLiveData exposes the result. Three lazily built UserService
 * instances differ only in the RetrofitManager factory that made them, and each method picks one
 * of them. A few methods also override processResponse to store or mark the response data.
 */
package cn.welverex.lzm.user.data.repo

import android.text.TextUtils

import androidx.lifecycle.LiveData

import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.NetworkBoundResource
import cn.welverex.lzm.common.data.NetworkBoundResource2
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.net.RetrofitManager
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.BodyBuilder
import cn.welverex.lzm.connector.feat.FeatureConfigService
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.user.ItemCompany
import cn.welverex.lzm.user.dao.UserDbUtil
import cn.welverex.lzm.user.data.bean.Company
import cn.welverex.lzm.user.data.bean.IdentifyAuthenBean
import cn.welverex.lzm.user.data.bean.InvitationBean
import cn.welverex.lzm.user.data.bean.OrderNumBean
import cn.welverex.lzm.user.data.bean.VisitorInviteEntity
import cn.welverex.lzm.user.data.service.UserService

import okhttp3.RequestBody

import org.json.JSONException
import org.json.JSONObject

class UserRepository {

    /**
     * Built with RetrofitManager.create on first use. Most lookups and all write calls here go
     * through it.
     */
    private val service: UserService by lazy {
        RetrofitManager.create(UserService::class.java)
    }

    /**
     * Built with createCacheService. It is used by getCompanies, getIdentifyAuth, getContacts and
     * the network load of getUserCenterMenu.
     */
    private val cacheService: UserService by lazy {
        RetrofitManager.createCacheService(UserService::class.java)
    }

    /**
     * Built with forceCacheService. Only the loadFromCache step of getUserCenterMenu uses it, and
     * it goes through cacheExec rather than exec.
     */
    private val forceCacheService: UserService by lazy {
        RetrofitManager.forceCacheService(UserService::class.java)
    }

    /**
     * Looked up by route path on first access and cast to a nullable FeatureConfigService. A null
     * result stays null, but an object of another type would make the cast throw.
     */
    val featService by lazy {
        ARouterUtil.navigation("/common_service/feature_config") as FeatureConfigService?
    }

    /**
     * 搜索企业
     */
    fun searchCompany(name: String): LiveData<Resource<List<ItemCompany>>> {

        // The anonymous object captures name. Nothing is overridden besides loadFromNet, so the
        // base class turns the response into the Resource.
        return object : NetworkBoundResource2<List<ItemCompany>>() {
            override fun loadFromNet(): LiveData<NetResp<List<ItemCompany>>> {
                return RetrofitManager.exec(service.searchCompany(name))
            }
        }.asLiveData()

    }

    /**
     * 获取企业列表
     */
    fun getCompanies(): LiveData<Resource<List<ItemCompany>>> {
        return object : NetworkBoundResource2<List<ItemCompany>>() {
            override fun loadFromNet(): LiveData<NetResp<List<ItemCompany>>> {
                return RetrofitManager.exec(cacheService.getCompanies())
            }

            /**
             * When data is non-null, the stored company list is cleared and then refilled from the
             * response before the base processing builds the returned value. A response with null
             * data leaves the stored list as it was.
             */
            override fun processResponse(response: NetResp<List<ItemCompany>>): List<ItemCompany>? {
                response.data?.let {
                    // Clearing before saving means companies missing from the new list do not
                    // remain stored.
                    UserDbUtil.clearCompanies()
                    UserDbUtil.saveCompanies(it)
                }
                return super.processResponse(response)
            }

            override fun toastNetError(): Boolean = false
        }.asLiveData()
    }

    /**
     * 申请
     */
    fun apply(companyId: Long, userName: String): LiveData<Resource<Map<String, Any>>> {

        // The body is built once, when apply is called, and is reused by every load of this
        // resource.
        val body = BodyBuilder()
                .put("companyId", companyId)
                .put("userName", userName)
                .build()

        return object : NetworkBoundResource2<Map<String, Any>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> {
                return RetrofitManager.exec(service.apply(body))
            }
        }.asLiveData()

    }

    /**
     * 身份认证
     */
    fun identifyAuth(authType: String, uploadedImg: String): LiveData<Resource<Map<String, Any>>> {
        // A JSONException is only printed. The body is then built from whatever keys were put
        // before the failure.
        val obj = JSONObject()
        try {
            obj.put("authType", authType)
            obj.put("authImg", uploadedImg)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val body = BodyBuilder.build(obj.toString())

        return object : NetworkBoundResource2<Map<String, Any>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> {
                return RetrofitManager.exec(service.identifyAuth(body))
            }
        }.asLiveData()
    }

    /**
     * 查询身份认证
     */
    fun getIdentifyAuth(): LiveData<Resource<IdentifyAuthenBean>> {
        return object : NetworkBoundResource2<IdentifyAuthenBean>() {
            override fun loadFromNet(): LiveData<NetResp<IdentifyAuthenBean>> {
                return RetrofitManager.exec(cacheService.getIdentifyAuth())
            }

            override fun toastNetError(): Boolean = false
        }.asLiveData()
    }


    /**
     * 邀请访客
     */
    fun loadVisitorInviteSubmit(map: Map<String, Any>): LiveData<Resource<Map<String, Any>>> {
        return object : NetworkBoundResource2<Map<String, Any>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> {
                // The comparison with true covers a null featService. A missing service or a false
                // flag sends the request to loadVisitorInviteSubmit, and only a true flag selects
                // loadVisitorInviteSubmitV2. The map becomes a body on each load.
                return if (featService?.useOldGuestInvitation() == true) {
                    RetrofitManager.exec(service.loadVisitorInviteSubmitV2(BodyBuilder.build(map)))
                } else {
                    RetrofitManager.exec(service.loadVisitorInviteSubmit(BodyBuilder.build(map)))
                }
            }
        }.asLiveData()
    }

    /**
     * 邀请访客
     */
    fun loadVisitorInviteData(): LiveData<Resource<VisitorInviteEntity>> {
        return object : NetworkBoundResource2<VisitorInviteEntity>() {
            override fun loadFromNet(): LiveData<NetResp<VisitorInviteEntity>> {
                return RetrofitManager.exec(service.loadVisitorInviteData())
            }
        }.asLiveData()
    }

    /**
     * 切换企业
     */
    fun switchCompany(companyId: Int): LiveData<Resource<Map<String, Any>>> {
        return object : NetworkBoundResource2<Map<String, Any>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> {
                return RetrofitManager.exec(service.switchCompany(companyId))
            }
        }.asLiveData()
    }

    /**
     * 获取成员
     */
    fun getContacts(companyId: Int): LiveData<Resource<Company>> {
        return object : NetworkBoundResource2<Company>() {
            override fun loadFromNet(): LiveData<NetResp<Company>> {
                return RetrofitManager.exec(cacheService.getContacts(companyId))
            }
        }.asLiveData()
    }

    /**
     * 邀请详情
     */
    fun getInvitationDetails(invitationId: Int): LiveData<Resource<InvitationBean>> {
        return object : NetworkBoundResource2<InvitationBean>() {
            override fun loadFromNet(): LiveData<NetResp<InvitationBean>> {
                return RetrofitManager.exec(service.getInvitationDetails(invitationId))
            }
        }.asLiveData()
    }

    //----------------意见反馈----------------
    fun feedback(content: String, uploadedImg: String): LiveData<Resource<Map<String, Any>>> {
        val dataObj = JSONObject()
        try {
            dataObj.put("content", content)
            // An empty image string leaves out the image key. For example, feedback("slow", "")
            // sends only content, while a non-empty path adds image.
            if (!TextUtils.isEmpty(uploadedImg)) {
                dataObj.put("image", uploadedImg)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return object : NetworkBoundResource2<Map<String, Any>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> {
                // dataObj is serialized inside loadFromNet, so the body reflects its contents at
                // load time.
                return RetrofitManager.exec(service.feedback(BodyBuilder.build(dataObj.toString())))
            }
        }.asLiveData()

    }

    //查看反馈意见记录
    fun loadFeedBackRecord(): LiveData<Resource<Map<String, Any>>> {
        return object : NetworkBoundResource2<Map<String, Any>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> {
                return RetrofitManager.exec(service.loadFeedBackRecord())
            }
        }.asLiveData()
    }

    //更新用户信息
    fun updateUserInfo(body: RequestBody): LiveData<Resource<Map<String, Any>>> {
        return object : NetworkBoundResource2<Map<String, Any>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> {
                return RetrofitManager.exec(service.updateUserInfo(body))
            }
        }.asLiveData()
    }

    //检查用户
    fun check(userId: Int, propId: Int): LiveData<Resource<Map<String, Any>>> {
        return object : NetworkBoundResource2<Map<String, Any>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> {
                return RetrofitManager.exec(service.check(userId, propId))
            }
        }.asLiveData()
    }

    //审核注册用户信息
    fun auth(userId: Int, propId: Int, status: Int): LiveData<Resource<Map<String, Any>>> {
        // Only status goes into the body. userId and propId are passed to service.auth as separate
        // arguments.
        val body = BodyBuilder().put("status", status).build()
        return object : NetworkBoundResource2<Map<String, Any>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> {
                return RetrofitManager.exec(service.auth(userId, propId, body))
            }
        }.asLiveData()
    }

    /**
     * 获取订单数量
     */
    fun getOrderNum(): LiveData<Resource<OrderNumBean>> {
        return object : NetworkBoundResource2<OrderNumBean>() {
            override fun loadFromNet(): LiveData<NetResp<OrderNumBean>> {
                return RetrofitManager.exec(service.getOrderNum())
            }

            override fun toastNetError(): Boolean = false
        }.asLiveData()
    }

    /**
     * 上报推送cid
     */
    fun reportCid(cid: String): LiveData<Resource<Map<String, Any>>> {
        return object : NetworkBoundResource2<Map<String, Any>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> {
                return RetrofitManager.exec(service.reportCid(cid))
            }

            override fun toastNetError(): Boolean = false
        }.asLiveData()
    }

    /**
     * 获取个人中心菜单
     */
    fun getUserCenterMenu(
            useNet: Boolean = true,
            useCache: Boolean = true
    ): LiveData<Resource<MutableMap<String, MutableList<MenuGroup>>>> {
        return object : NetworkBoundResource2<MutableMap<String, MutableList<MenuGroup>>>() {

            /**
             * Returns the caller's flag, so callers can turn off the cache path for this menu.
             */
            override fun useCache(): Boolean = useCache

            /**
             * Ignores the cached data and depends only on useNet. For example, useNet false with
             * useCache true asks for no network fetch.
             */
            override fun shouldFetch(data: MutableMap<String, MutableList<MenuGroup>>?): Boolean = useNet

            override fun loadFromNet(): LiveData<NetResp<MutableMap<String, MutableList<MenuGroup>>>> {
                return RetrofitManager.exec(cacheService.getUserCenterMenu())
            }

            override fun processResponse(response: NetResp<MutableMap<String, MutableList<MenuGroup>>>): MutableMap<String, MutableList<MenuGroup>>? {
                // Each group under the "list" key is marked isNet = true, which tells network
                // groups apart from cached ones. Groups under other keys are not changed, and
                // super.processResponse is not called.
                response.data?.get("list")?.forEach { it.isNet = true }
                return response.data
            }

            override fun loadFromCache(): LiveData<MutableMap<String, MutableList<MenuGroup>>?> {
                // The cache read goes through cacheExec on forceCacheService. It yields the plain
                // map LiveData without a NetResp wrapper, matching the declared return type.
                return RetrofitManager.cacheExec(forceCacheService.getUserCenterMenu())
            }

            override fun toastNetError(): Boolean = false
        }.asLiveData()
    }

}
