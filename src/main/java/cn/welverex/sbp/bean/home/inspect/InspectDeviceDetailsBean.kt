package cn.welverex.sbp.bean.home.inspect

import cn.welverex.sbp.bean.home.patrol.FormVOS

//"deviceId": 60700,//设备id
//"formJsonVOList": [
//{
//"formJsonVOs": [],
//"id": 139169,//ID
//"identifier": "inspectionForm",//表单布局类型
//"inspectionGroupDeviceId": 155300,//巡检设备id
//"itemId": 1415,//模板表单项明细id
//"name": "表单布局",//
//"objValue": "[{\"children\":[{\"duty\":0,\"id\":3,\"itemId\":1416,\"itemName\":\"内部样式\",\"result\":false,\"staffs\":\"\",\"status\":1,\"upload\":0}],\"id\":2,\"itemId\":1415,\"itemName\":\"箱体\",\"status\":1,\"upload\":0}]",
//"outputType": "",
//"parameterValue": "",
//"patrolTemplateId": 93000,//巡检模板id
//"sign": 2,//是否报障 1否 2是
//"status": 2,//结果 0未巡检 1正常 2异常
//"sure": 0,
//"upload": 0//上传图片，视频，文件  0为否的情况下 ；导出的结果是 ""~
//}
//],
//"jsonArray": [],
//"jsonArrayNumber": 1,//关联工单个数
//"result": 2,//巡检结果 1合格 2不合格 3未巡检
//"role": 1,//1 表示 巡检工单设备 2 表示 非巡检工单设备
//"scenePhoto": "",//提交巡检结果照片
//"updateTime": 1592186362000,//完成巡检时间
//"userName": //巡检人
data class InspectDeviceDetailsBean(
        val deviceId: Int?,
        val formJsonVOList: List<FormVOS?>?,
        val jsonArray: List<InspectDeviceJsonArray?>?,
        val jsonArrayNumber: Int?,
        val result: Int?,
        val role: Int?,
        val scenePhoto: String?,
        val updateTime: Long?,
        val userName: String?
)
