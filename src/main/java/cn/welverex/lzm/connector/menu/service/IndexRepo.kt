/*
 * Builds the home screen's data streams. Each public method wraps one IndexService endpoint in an
 * anonymous NetworkBoundResource (NetworkBoundResource2 for union services) and returns its
 * asLiveData() result. Every wrapper supplies the same hooks: a network load through
 * RetrofitManager.exec on cacheService, a cache load through RetrofitManager.cacheExec on
 * forceCacheService with identical arguments, the caller's useCache flag, a shouldFetch that
 * echoes useNet, and a toastNetError that returns false. Only the menu query also reshapes the
 * response. Each call creates a new resource object, so repeated calls never share one.
 */
package cn.welverex.lzm.connector.menu.service

import androidx.lifecycle.LiveData

import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.NetworkBoundResource
import cn.welverex.lzm.common.data.NetworkBoundResource2
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.bean.BannerInfoEntity
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.net.RetrofitManager
import cn.welverex.lzm.connector.menu.bean.GoodsGroup
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.menu.bean.Notice
import cn.welverex.lzm.connector.menu.bean.ParkActivity
import cn.welverex.lzm.connector.menu.bean.ParkNews

/**
 * Holds no per-request state. The two services are its only fields, and each wrapper takes
 * everything else it needs from its method's parameters.
 */
class IndexRepo {

    /**
     * Used only by the loadFromNet hooks. The Call it creates goes to RetrofitManager.exec, whose
     * result keeps the NetResp envelope.
     */
    private val cacheService = RetrofitManager.createCacheService(IndexService::class.java)
    /**
     * Used only by the loadFromCache hooks. Its calls go to RetrofitManager.cacheExec, which per
     * the hook signatures yields the bare payload without NetResp.
     */
    private val forceCacheService = RetrofitManager.forceCacheService(IndexService::class.java)

    /**
     * groupType becomes the endpoint's groupType query. IndexVm passes 10 for the home menu and 20
     * for the "more" page. The map itself is declared non-null, but each list in it may be null.
     */
    fun getMenus(groupType: Int, useNet: Boolean = true, useCache: Boolean = true): LiveData<Resource<Map<String, List<MenuGroup>?>>> {
        return object : NetworkBoundResource<Map<String, List<MenuGroup>?>, Int>() {

            // Menu groups coming from the network are flagged as such
            override fun processResponse(response: NetResp<Map<String, List<MenuGroup>?>>): Map<String, List<MenuGroup>?>? {
                // Only groups under the "list" key are marked; other keys pass through untouched,
                // and a missing or null "list" marks nothing. The objects are changed in place, so
                // the map returned on the next line holds the flagged groups.
                response?.data?.get("list")?.forEach { it.isNet = true }
                return response.data
            }

            override fun loadFromNet(): LiveData<NetResp<Map<String, List<MenuGroup>?>>> {
                return RetrofitManager.exec(cacheService.getMenus(groupType))
            }

            override fun loadFromCache(): LiveData<Map<String, List<MenuGroup>?>?> {
                return RetrofitManager.cacheExec(forceCacheService.getMenus(groupType))
            }

            override fun useCache(): Boolean {
                return useCache
            }

            /**
             * The data argument is ignored. Whether to fetch depends only on useNet, so with
             * useNet = false this answers false no matter what the cache holds.
             */
            override fun shouldFetch(data: Map<String, List<MenuGroup>?>?): Boolean {
                return useNet
            }

            override fun toastNetError(): Boolean {
                return false
            }

        }.asLiveData()
    }

    /**
     * type is passed unchanged as the banner endpoint's type query, and IndexVm lets its caller
     * choose it.
     */
    fun getTopBanner(type: Int, useNet: Boolean = true, useCache: Boolean = true): LiveData<Resource<List<BannerInfoEntity>?>> {
        return object : NetworkBoundResource<List<BannerInfoEntity>?, Int>() {
            override fun loadFromNet(): LiveData<NetResp<List<BannerInfoEntity>?>> {
                return RetrofitManager.exec(cacheService.getTopBanner(type))
            }

            override fun loadFromCache(): LiveData<List<BannerInfoEntity>?> {
                return RetrofitManager.cacheExec(forceCacheService.getTopBanner(type))
            }

            override fun useCache(): Boolean {
                return useCache
            }

            override fun toastNetError(): Boolean {
                return false
            }

            override fun shouldFetch(data: List<BannerInfoEntity>?): Boolean {
                return useNet
            }
        }.asLiveData()
    }

    /**
     * Takes no request parameters, so the network and cache calls differ only in which service
     * instance issues them.
     */
    fun getNotices(useNet: Boolean = true, useCache: Boolean = true): LiveData<Resource<Map<String, List<Notice>?>?>> {
        return object : NetworkBoundResource<Map<String, List<Notice>?>?, Int>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, List<Notice>?>?>> {
                return RetrofitManager.exec(cacheService.getNotices())
            }

            override fun loadFromCache(): LiveData<Map<String, List<Notice>?>?> {
                return RetrofitManager.cacheExec(forceCacheService.getNotices())
            }

            override fun useCache(): Boolean {
                return useCache
            }

            override fun toastNetError(): Boolean {
                return false
            }

            override fun shouldFetch(data: Map<String, List<Notice>?>?): Boolean {
                return useNet
            }

        }.asLiveData()
    }

    /**
     * Unlike its siblings, useNet and useCache have no defaults here, so every caller must choose
     * them. IndexVm supplies type 10.
     */
    fun getRecommend(type: Int,
                     useNet: Boolean, useCache: Boolean): LiveData<Resource<Map<String, List<GoodsGroup>?>?>> {
        return object : NetworkBoundResource<Map<String, List<GoodsGroup>?>?, Int>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, List<GoodsGroup>?>?>> {
                return RetrofitManager.exec(cacheService.getRecommend(type))
            }

            override fun loadFromCache(): LiveData<Map<String, List<GoodsGroup>?>?> {
                return RetrofitManager.cacheExec(forceCacheService.getRecommend(type))
            }

            override fun useCache(): Boolean {
                return useCache
            }

            override fun shouldFetch(data: Map<String, List<GoodsGroup>?>?): Boolean {
                return useNet
            }

            override fun toastNetError(): Boolean {
                return false
            }
        }.asLiveData()
    }

    /**
     * pageNum and pageSize go straight into the query. IndexVm always asks for pageNum 1, with
     * pageSize 3 by default.
     */
    fun getParkActivity(pageNum: Int, pageSize: Int, useNet: Boolean = true, useCache: Boolean = true): LiveData<Resource<ListResponse<ParkActivity>?>> {
        return object : NetworkBoundResource<ListResponse<ParkActivity>?, Int>() {
            override fun loadFromNet(): LiveData<NetResp<ListResponse<ParkActivity>?>> {
                return RetrofitManager.exec(cacheService.getParkActivity(pageNum, pageSize))
            }

            override fun loadFromCache(): LiveData<ListResponse<ParkActivity>?> {
                return RetrofitManager.cacheExec(forceCacheService.getParkActivity(pageNum, pageSize))
            }

            override fun useCache(): Boolean {
                return useCache
            }

            override fun shouldFetch(data: ListResponse<ParkActivity>?): Boolean {
                return useNet
            }

            override fun toastNetError(): Boolean {
                return false
            }
        }.asLiveData()
    }

    fun getNews(pageNum: Int, pageSize: Int, useNet: Boolean = true, useCache: Boolean = true): LiveData<Resource<ListResponse<ParkNews>?>> {
        return object : NetworkBoundResource<ListResponse<ParkNews>?, Int>() {
            override fun loadFromNet(): LiveData<NetResp<ListResponse<ParkNews>?>> {
                // fromHome is fixed at 1 both here and in the cache call below, so callers cannot
                // change it.
                return RetrofitManager.exec(cacheService.getNews(pageNum, pageSize, fromHome = 1))
            }

            override fun loadFromCache(): LiveData<ListResponse<ParkNews>?> {
                return RetrofitManager.cacheExec(forceCacheService.getNews(pageNum, pageSize, fromHome = 1))
            }

            override fun useCache(): Boolean {
                return useCache
            }

            override fun shouldFetch(data: ListResponse<ParkNews>?): Boolean {
                return useNet
            }

            override fun toastNetError(): Boolean {
                return false
            }
        }.asLiveData()
    }

    /**
     * Built on NetworkBoundResource2, which takes only the data type parameter. It yields an
     * untyped Map<String, Any>?, so callers must cast the values themselves.
     */
    fun getUnionService(useNet: Boolean = true, useCache: Boolean = true): LiveData<Resource<Map<String, Any>?>> {
        return object : NetworkBoundResource2<Map<String, Any>?>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>?>> {
                return RetrofitManager.exec(cacheService.getUnionService())
            }

            override fun loadFromCache(): LiveData<Map<String, Any>?> {
                return RetrofitManager.cacheExec(forceCacheService.getUnionService())
            }

            override fun useCache(): Boolean {
                return useCache
            }

            override fun shouldFetch(data: Map<String, Any>?): Boolean {
                return useNet
            }

            override fun toastNetError(): Boolean {
                return false
            }
        }.asLiveData()
    }

}
