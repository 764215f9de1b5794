/*
 * Supplies the weather as observable LiveData by running the WeatherService request through
 * NetworkBoundResource2, which wraps the NetResp result in a Resource.
 */
package cn.welverex.lzm.connector.weather

import androidx.lifecycle.LiveData

import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.NetworkBoundResource2
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.net.RetrofitManager

class WeatherRepo {

    /**
     * The Retrofit proxy is built on first use, when loadWeather is first called.
     */
    private val service by lazy { RetrofitManager.create(WeatherService::class.java) }

    fun loadWeather(): LiveData<Resource<WeatherEntity>> {

        return object : NetworkBoundResource2<WeatherEntity>() {

            override fun loadFromNet(): LiveData<NetResp<WeatherEntity>> = RetrofitManager.exec(service.loadWeather())

            override fun toastNetError(): Boolean = false
        }.asLiveData()
    }



}
