/*
 * Declares the Retrofit endpoints for address and building data, plus one connectivity probe.
 * Relative paths resolve against the client's base URL. The probe's absolute URL bypasses that
 * base, and its raw body comes back as a String with no NetResp wrapper.
 */
package com.welverex.lzm.ts.service

import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.connector.address.bean.AddressInfo
import cn.welverex.lzm.connector.address.bean.BuildingInfo

import com.google.gson.JsonObject

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface TsService {

    @GET("https://www.baidu.com")
    fun testWifiConnect(): Call<String>

    @GET("business/v1/user/addresses")
    fun getAddressInfo(): Call<NetResp<AddressInfo>>

    @POST("business/v1/user/addresses")
    fun saveAddressInfo(@Body requestBody: RequestBody): Call<NetResp<JsonObject>>

    @GET("sbp/tik/v1/bud/floors")
    fun getSbpBuildingInfo(): Call<NetResp<List<BuildingInfo>>>

    @GET("business/v1/building/addresses")
    fun getBuildingInfo(): Call<NetResp<List<BuildingInfo>>>

}
