/*
 * Declares the Retrofit calls that read and update one visitor record's status. Both use the same
 * path, with recordId filled into {recordId}, and the update sends its fields as the request body.
 */
package com.welverex.lzm.ts.service

import cn.welverex.lzm.common.data.NetResp

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path

interface VisitorService {

    /**
     * 获取访客状态
     */
    @GET("business/v1/visitor/records/{recordId}/status")
    fun getVisitStatus(@Path("recordId") recordId: Int): Call<NetResp<Map<String, Any>>>


    /**
     * 修改访客状态
     */
    @PUT("business/v1/visitor/records/{recordId}/status")
    fun changeVisitStatus(@Path("recordId") recordId: Int, @Body body: RequestBody): Call<NetResp<Map<String, Any>>>

}
