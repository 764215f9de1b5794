/*
 * Exposes weather loading to the UI; the repository is created lazily, and each call builds a
 * fresh LiveData from it.
 */
package cn.welverex.lzm.connector.weather

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import cn.welverex.lzm.common.data.Resource

private const val WEATHER = "business/thirdpart/seniverse/v1/weather"

class WeatherVm : ViewModel() {
    private val repo: WeatherRepo by lazy { WeatherRepo() }

    fun loadWeather(): LiveData<Resource<WeatherEntity>> = repo.loadWeather()


}
