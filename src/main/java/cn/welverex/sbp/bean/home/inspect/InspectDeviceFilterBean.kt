package cn.welverex.sbp.bean.home.inspect

/**
 * 描述：设备类型筛选
 */
//typeId: 16，//类型id
//typeName: "断路器", //类型名称
//deviceNum: 1// 类型下设备数量
data class InspectDeviceFilterBean(
    val typeId: Int?,
    val typeName: String?,
    val deviceNum: Int?
)
