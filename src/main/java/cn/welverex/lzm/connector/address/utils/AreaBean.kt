/*
 * One district entry for a picker, which shows its label.
 */
package cn.welverex.lzm.connector.address.utils

/**
 * 地区
 */
class AreaBean(val value: String?, val label: String?) {
    fun getPickerViewText(): String? = label
}
