package cn.welverex.sbp.bean.home.inspect

/**
"deviceCode": "12301012012",//巡检设备code
"deviceId": 10175,//设备id
"deviceName": "高低压开关柜",//设备名称
"groupId": 100,//巡检小组id
"location": "芜湖市", //无安装位置
"orderCount": 5, //工单数量
"result": 1,// 巡检结果 1合格 2不合格 3未巡检
"updateTime": "2020-06-15 09:19:22"//完成巡检时间
 */
data class BminspectionGroupDeviceVO(
    val deviceCode: String,
    val deviceId: Int,
    val deviceName: String,
    val groupId: Int,
    val location: String,
    val orderCount: Int,
    val result: Int, // 0 未巡检 1 正常 2 异常
    val updateName: String?, // 巡检人
    val updateTime: String?, // 巡检时间
    var role: Int = 0, // 1 表示 巡检工单设备 2 表示 非巡检工单设备
    var taskId: Int = 0, // 任务id
)
