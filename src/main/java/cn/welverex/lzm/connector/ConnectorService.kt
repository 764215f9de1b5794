/*
 * Retrofit interface for the two SDW endpoints, whose paths resolve against the Retrofit base URL.
 */
package cn.welverex.lzm.connector

import cn.welverex.lzm.common.data.NetResp

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.POST

public interface ConnectorService {
    /**
     * SDW登录
     */
    @GET("business/thirdpart/sdw/v1/login_url")
    fun sdwLogin(): Call<NetResp<Map<String, String>>>

    /**
     * SDW登录日志
     */
    @POST("business/thirdpart/sdw/v1/login_logs")
    fun sdwLoginLog(): Call<NetResp<Any>>
}
