/*
 * Retrofit interface that GETs a ScanEntity, with md5Key put into the routers path.
 */
package cn.welverex.lzm.common.data.service

import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.scan.ScanEntity
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface ScanService {

    @GET("business/v1/server/routers/{md5Key}")
    fun loadScan(@Path("md5Key") md5Key: String): Call<NetResp<ScanEntity>>
}
