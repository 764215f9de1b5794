/*
 * Middle level of the picker data, between a province and its districts; area stays null until
 * set.
 */
package cn.welverex.lzm.connector.address.utils

/**
 * 城市：带其地区
 */
class CityBean(val value: String?, val label: String?) {
    var area: List<AreaBean>? = null

    fun getPickerViewText(): String? = label
}
