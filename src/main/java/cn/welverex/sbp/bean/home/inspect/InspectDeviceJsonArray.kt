package cn.welverex.sbp.bean.home.inspect

//"orderSn": 201906101,
//"processDefinitionName": "故障工单流程"~
data class InspectDeviceJsonArray(
        val orderSn: Long?,
        val processDefinitionName: String?
)
