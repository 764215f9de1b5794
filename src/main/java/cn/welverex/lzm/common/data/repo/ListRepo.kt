/*
 * Fetches a paged list from any GET endpoint the caller names and returns it as LiveData of
 * Resource. loadData wraps a NetworkBoundResource whose loadFromNet builds the query map, picks
 * the cached or plain CommonService, and passes the Call to RetrofitManager.exec. List items stay
 * as untyped Gson LinkedTreeMap maps.
 */
package cn.welverex.lzm.common.data.repo

import androidx.lifecycle.LiveData
import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.NetworkBoundResource
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.bean.ListParams
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.data.service.CommonService
import cn.welverex.lzm.common.net.RetrofitManager
import com.google.gson.internal.LinkedTreeMap

/**
 * @Description 通用列表Repo
 */
class ListRepo {

    /**
     * The plain and the cache-backed proxies of the same CommonService; each loadData call picks
     * one through useCache.
     */
    val service = RetrofitManager.create(CommonService::class.java)

    val serviceCache = RetrofitManager.createCacheService(CommonService::class.java)
    @Suppress("UNCHECKED_CAST")
    fun loadData(url: String,
                 params: ListParams,
                 useCache: Boolean = false): LiveData<Resource<ListResponse<LinkedTreeMap<String, Any>>>> {
        return object : NetworkBoundResource<ListResponse<LinkedTreeMap<String, Any>>, ListParams>() {

            override fun loadFromNet(): LiveData<NetResp<ListResponse<LinkedTreeMap<String, Any>>>> {
                val map = HashMap<String, String>()
                map["pageSize"] = params.pageSize.toString()
                map["pageNum"] = params.pageNum.toString()
                // Extra parameters go in last, so a pageSize or pageNum key in extraParams
                // replaces the paging values set above.
                params.extraParams?.let { map.putAll(it) }
                return RetrofitManager.exec((if (useCache){
                    serviceCache.getList(url, map)
                } else {
                    service.getList(url, map)
                }))
            }
        }.asLiveData() as LiveData<Resource<ListResponse<LinkedTreeMap<String, Any>>>>
    }

}
