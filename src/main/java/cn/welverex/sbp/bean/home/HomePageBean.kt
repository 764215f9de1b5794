package cn.welverex.sbp.bean.home

/**
 * All fields are non-null with no defaults; taskSubmitTime is kept as a String, not parsed into a
 * time.
 */
data class HomePageBean(
    val taskId: String,//流程节点id
    val iconUrl: String,//应用图标
    val taskTitle: String,//节点名称
    val ticketSn: String,//单号
    val brief: String,//摘要
    val ticketStatus: Int,//工单状态
    val ticketStatusDesc: String,//工单状态描述
    val taskSubmitTime: String,//提交时间
    val submitUserId: Int,//提报人id
    val level: String,//等级
    val levelDes: String,//等级描述
    val realname: String,//姓名
    val nodeDes: String,//节点描述
    val address: String,//地址
    val type: Int//类型
)
