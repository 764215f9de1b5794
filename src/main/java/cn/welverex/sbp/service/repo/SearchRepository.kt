/*
 * Exposes three search endpoints of SbpService as LiveData. Each public method builds an anonymous
 * NetworkBoundResource2 whose loadFromNet runs the matching service call through
 * RetrofitManager.exec, then returns asLiveData(). All arguments reach the service unchanged.
 */
package cn.welverex.sbp.service.repo

import androidx.lifecycle.LiveData

import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.NetworkBoundResource2
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.net.RetrofitManager
import cn.welverex.sbp.bean.home.TicketEntity
import cn.welverex.sbp.bean.mine.ContactSearchBean
import cn.welverex.sbp.bean.mine.SearchBookBean
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.service.SbpService

class SearchRepository {
    /**
     * 搜索 接口
     */
    fun searchHome(pageNum: Int, pageSize: Int, keyword:String) = object : NetworkBoundResource2<ListResponse<TicketEntity>>() {
        // pageNum, pageSize and keyword go to the service in this order, with no checks on range
        // or blank keywords.
        override fun loadFromNet() = RetrofitManager.exec(serviceNew.searchHome( pageNum,  pageSize,  keyword))
    }.asLiveData()

    /**
     * 通讯录
     */
    fun contactsTile(type: Int = 1, realname: String? = null) = object : NetworkBoundResource2<ContactSearchBean>() {
        // The defaults are type 1 and a null realname when the caller omits them.
        override fun loadFromNet() = RetrofitManager.exec(serviceNew.contactsTile(type, realname))
    }.asLiveData()

    /**
     * 检索型book
     */
    fun searchTile(name: String? = null) = object : NetworkBoundResource2<SearchBookBean>() {
        override fun loadFromNet() = RetrofitManager.exec(serviceNew.searchTile(name))
    }.asLiveData()

    /**
     * This getter has no backing field, so every read calls RetrofitManager.create and reads
     * Config.projectDomain afresh.
     */
    private val serviceNew: SbpService
        get() = RetrofitManager.create(SbpService::class.java, Config.projectDomain)


}
