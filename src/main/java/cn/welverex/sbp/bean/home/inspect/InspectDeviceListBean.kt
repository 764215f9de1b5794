package cn.welverex.sbp.bean.home.inspect

/**
bminspectionGroupDeviceVOList: [,,],//巡检小组设备集合
role: 1//1 表示 巡检工单设备 2 表示 非巡检工单设备

 */
data class InspectDeviceListBean(
    val bminspectionGroupDeviceVOList: List<BminspectionGroupDeviceVO>,
    val role: Int
)
