/*
 * Retrofit endpoints. One gets advertisements filtered by a numeric type query parameter, and one
 * gets tab bar data. Each returns an unexecuted Call of NetResp.
 */
package cn.welverex.lzm.scaffold.data.service

import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.bean.BannerInfoEntity
import cn.welverex.lzm.scaffold.data.bean.Tabbars

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface MainService {
    @GET("business/v1/mkt/advertisements/list")
    fun getAdPicture(@Query("type") type: Int): Call<NetResp<List<BannerInfoEntity>>>

    /**
     * 获取首页Tab Item数据
     */
    @GET("business/v1/server/tabbar")
    fun getTabData(): Call<NetResp<Tabbars>>
}
