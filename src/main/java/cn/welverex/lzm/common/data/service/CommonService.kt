/*
 * Retrofit interface for shared endpoints: a paged list GET whose address is given on each call,
 * and the OSS token fetch.
 */
package cn.welverex.lzm.common.data.service

import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.data.bean.OssToken
import com.google.gson.internal.LinkedTreeMap
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * @description 通用Api
 */
interface CommonService {

    @GET
    fun getList(@Url url: String, @QueryMap params: Map<String, String>): Call<NetResp<ListResponse<LinkedTreeMap<String, Any>>>>

    @GET("business/v1/oss/tokens")
    fun getOssToken(): Call<NetResp<OssToken>>
}
