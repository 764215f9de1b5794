package cn.welverex.lzm.connector.weather

/**
 * Today's weather as the home page shows it.
 */
data class WeatherEntity(
    var temperature: String? = null,
    var weatherName: String? = null
)
