/*
 * Declares the Retrofit GET endpoint that returns weather wrapped in NetResp.
 */
package cn.welverex.lzm.connector.weather

import cn.welverex.lzm.common.data.NetResp

import retrofit2.Call
import retrofit2.http.GET

interface WeatherService {

    @GET("business/thirdpart/seniverse/v1/weather")
    fun loadWeather(): Call<NetResp<WeatherEntity>>

}
