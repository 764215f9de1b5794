/*
 * Derives visibility and a status label from the inspection result code.
 */
@file:JvmName("InspectDeviceDetailsBeanKt")

package cn.welverex.sbp.bean.home.inspect

/**
 * 是否显示巡检结果和巡检人
 * result: 0未巡检 1正常 2异常
 */
fun InspectDeviceDetailsBean.showInfo(): Boolean {
    return result == 1 || result == 2
}

fun InspectDeviceDetailsBean.getStatus(): String? {
    // Anything but 1, null or 0 included, gets the abnormal label.
    return when (this.result) {
        1 -> "正常"
        else -> "异常"
    }
}
