/*
 * Top level of the three-level picker data, province to city to district; the picker shows label.
 */
package cn.welverex.lzm.connector.address.utils

/**
 * 省份：province_data.json 的一项，带其城市
 */
class ProvinceBean(val value: String?, val label: String?) {
    var city: List<CityBean>? = null

    fun getPickerViewText(): String? = label
}
