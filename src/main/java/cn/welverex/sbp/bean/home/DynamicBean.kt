package cn.welverex.sbp.bean.home

/**
 * @description  热点提醒信息
 */
data class DynamicBean(
    val brief: String,
    val iconUrl: String?,//用户图像
    val realname: String,//节点责任人
    val taskId: String,  //链节点id
    val taskSubmitTime: String,//提交工单时间
    val taskTitle: String,
    val ticketSn: Long,
    val ticketStatus: Int,
    val ticketStatusDesc: String,
    val levelDes: String? = ""     //级别说明
)
