/*
 * Holds one patrol task's details: its forms, an optional trajectory list and integer codes for
 * status, role and record type.
 */
package cn.welverex.sbp.bean.home.patrol

/**
 * Only orderTrajectoryList is nullable; every other property must be present.
 */
data class PatrolTaskInfoBean(
        val buildingName: String,
        val formVOS: List<FormVOS>,
        val isCollaborative: Int, //是否是协办人 1是
        val orderSn: String,
        val orderTrajectoryList: List<OrderTrajectory>?,
        val planName: String,
        val role: Int,
        val routeId: Int,
        val status: Int,
        val statusName: String,
        val taskId: Int,
        val result: Int, //0已执行，1未执行
        val routeName: String,
        val taskType: Int,//记录类型：0初始化,1待处理,2暂存,3撤回,4转交,5已执行,6审核,7已审核
)
