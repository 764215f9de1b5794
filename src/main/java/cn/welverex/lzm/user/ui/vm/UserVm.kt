/*
 * Forwards the user screens' requests to one UserRepository and returns the repository's LiveData
 * without transforming it. The requests cover company search, joining and switching, identity
 * authentication, visitor invitations, contacts, feedback, profile updates, order counts, client
 * id reporting and the user center menu. The view model keeps no state of its own beyond that
 * repository. So results reach the UI only by observing the returned LiveData. One method is
 * answered locally: it asks the repository's optional feature service whether the old guest
 * invitation flow applies.
 */
package cn.welverex.lzm.user.ui.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.connector.feat.FeatureConfigService
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.user.ItemCompany
import cn.welverex.lzm.user.data.bean.Company
import cn.welverex.lzm.user.data.bean.IdentifyAuthenBean
import cn.welverex.lzm.user.data.bean.InvitationBean
import cn.welverex.lzm.user.data.bean.OrderNumBean
import cn.welverex.lzm.user.data.bean.VisitorInviteEntity
import cn.welverex.lzm.user.data.repo.UserRepository

import okhttp3.RequestBody

class UserVm : ViewModel() {

    /**
     * Built the first time any method here runs and then reused for the life of this view model.
     * Kotlin's default lazy mode synchronizes that first creation.
     */
    private val repo: UserRepository by lazy {
        UserRepository()
    }

    fun searchCompany(name: String): LiveData<Resource<List<ItemCompany>>> {
        return repo.searchCompany(name)
    }

    fun getCompanies(): LiveData<Resource<List<ItemCompany>>> {
        return repo.getCompanies()
    }

    /**
     * The Resource wraps an untyped map, so callers read result fields by key rather than through
     * a bean.
     */
    fun apply(companyId: Long, userName: String): LiveData<Resource<Map<String, Any>>> {
        return repo.apply(companyId, userName)
    }

    fun identifyAuth(authType: String, uploadedImg: String): LiveData<Resource<Map<String, Any>>> {
        return repo.identifyAuth(authType, uploadedImg)
    }

    fun getIdentifyAuth(): LiveData<Resource<IdentifyAuthenBean>> {
        return repo.getIdentifyAuth()
    }

    /**
     * 发送邀请
     */
    fun loadVisitorInviteSubmit(map: Map<String, Any>): LiveData<Resource<Map<String, Any>>> {
        return repo.loadVisitorInviteSubmit(map)
    }

    /**
     * 请求已发送邀请
     */
    fun loadVisitorInviteData(): LiveData<Resource<VisitorInviteEntity>> {
        return repo.loadVisitorInviteData()
    }

    fun switchCompany(companyId: Int): LiveData<Resource<Map<String, Any>>> {
        return repo.switchCompany(companyId)
    }

    fun getInvitationDetails(invitationId: Int): LiveData<Resource<InvitationBean>> {
        return repo.getInvitationDetails(invitationId)
    }

    fun getContacts(companyId: Int): LiveData<Resource<Company>> {
        return repo.getContacts(companyId)
    }

    fun feedback(content: String, uploadedImg: String): LiveData<Resource<Map<String, Any>>> {
        return repo.feedback(content, uploadedImg)
    }

    fun loadFeedBackRecord(): LiveData<Resource<Map<String, Any>>> {
        return repo.loadFeedBackRecord()
    }

    /**
     * The request body arrives already built. This method neither builds nor checks it and hands
     * it to the repository as is.
     */
    fun updateUserInfo(body: RequestBody): LiveData<Resource<Map<String, Any>>> {
        return repo.updateUserInfo(body)
    }

    fun check(userId: Int, propId: Int): LiveData<Resource<Map<String, Any>>> {
        return repo.check(userId, propId)
    }

    fun auth(userId: Int, propId: Int, status: Int): LiveData<Resource<Map<String, Any>>> {
        return repo.auth(userId, propId, status)
    }

    fun getOrderNum(): LiveData<Resource<OrderNumBean>> {
        return repo.getOrderNum()
    }

    fun reportCid(cid: String): LiveData<Resource<Map<String, Any>>> {
        return repo.reportCid(cid)
    }

    /**
     * Both flags default to true, so a bare call lets the repository use both network and cache. A
     * false for either flag is forwarded unchanged.
     */
    fun getUserCenterMenu(
        useNet: Boolean = true,
        useCache: Boolean = true
    ): LiveData<Resource<MutableMap<String, MutableList<MenuGroup>>>> {
        return repo.getUserCenterMenu(useNet, useCache)
    }

    /**
     * Answered here rather than through LiveData, so it returns at once and can be called during
     * setup.
     */
    fun useOldGuestInvitation(): Boolean {
        // The repository may hold no feature service, hence the nullable type.
        val featService: FeatureConfigService? = repo.featService
        // With no feature service this falls back to false, so the old guest invitation flow is
        // off unless the service turns it on.
        return featService?.useOldGuestInvitation() ?: false
    }
}
