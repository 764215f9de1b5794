/*
 * Reports whether a photo is mandatory; a null isPicture counts as not forced.
 */
@file:JvmName("InspectDeviceEnterBeanKt")

package cn.welverex.sbp.bean.home.inspect

/**
 * 强制拍照时，不用点击拍照上传
 */
fun InspectDeviceEnterBean.force(): Boolean {
    return 1 == isPicture
}
