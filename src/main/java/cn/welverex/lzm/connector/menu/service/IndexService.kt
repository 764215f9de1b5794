/*
 * Declares the Retrofit endpoints behind the home screen. Each method pairs a GET path from
 * MenuApiUrl with @Query parameters and returns an unexecuted Call whose body is a NetResp
 * envelope. IndexRepo builds two instances of this interface and issues the same call on each, one
 * for network loads and one for cache loads.
 */
package cn.welverex.lzm.connector.menu.service

import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.bean.BannerInfoEntity
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.connector.menu.bean.GoodsGroup
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.menu.bean.Notice
import cn.welverex.lzm.connector.menu.bean.ParkActivity
import cn.welverex.lzm.connector.menu.bean.ParkNews

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Every parameter is a non-null Int, so no null can reach a query. Each response allows a null
 * payload inside NetResp, except getMenus, whose map is declared non-null.
 */
interface IndexService {

    /**
     * 首页轮播
     */
    @GET(MenuApiUrl.launcherAd)
    fun getTopBanner(@Query("type") type: Int): Call<NetResp<List<BannerInfoEntity>?>>

    /**
     * 首页菜单
     */
    @GET(MenuApiUrl.indexMenu)
    fun getMenus(@Query("groupType") groupType: Int): Call<NetResp<Map<String, List<MenuGroup>?>>>

    /**
     * 公告
     */
    @GET(MenuApiUrl.indexNotice)
    fun getNotices(): Call<NetResp<Map<String, List<Notice>?>?>>

    /**
     * 推荐商品
     * @param type 10
     */
    @GET(MenuApiUrl.indexGoodsRecommend)
    fun getRecommend(@Query("type") type: Int): Call<NetResp<Map<String, List<GoodsGroup>?>?>>

    /**
     * 活动信息。
     */
    @GET(MenuApiUrl.indexParkActivity)
    fun getParkActivity(@Query("pageNum") pageNum: Int, @Query("pageSize") pageSize: Int): Call<NetResp<ListResponse<ParkActivity>?>>

    /**
     * 获得资讯信息列表。
     */
    @GET(MenuApiUrl.indexNews)
    fun getNews(@Query("pageNum") pageNum: Int,
                @Query("pageSize") pageSize: Int, @Query("fromHome") fromHome: Int): Call<NetResp<ListResponse<ParkNews>?>>


    /**
     * 首页全部服务
     */
    @GET(MenuApiUrl.UNION_SERVICE)
    fun getUnionService(): Call<NetResp<Map<String, Any>?>>


}
