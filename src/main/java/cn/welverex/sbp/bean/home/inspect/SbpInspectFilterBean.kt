package cn.welverex.sbp.bean.home.inspect

import androidx.annotation.Keep
import java.io.Serializable

/**
 * 设备巡检单顶部标签筛选
 */
@Keep
data class SbpInspectFilterBean(
    val labelKey: Int,
    val labelValue: String
) : Serializable
