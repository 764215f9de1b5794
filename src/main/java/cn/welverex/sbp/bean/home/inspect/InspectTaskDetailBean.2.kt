package cn.welverex.sbp.bean.home.inspect

import cn.welverex.sbp.bean.home.order.TicketActionsBean
import cn.welverex.sbp.bean.home.order.createAssign
import cn.welverex.sbp.bean.home.order.createAudit
import cn.welverex.sbp.bean.home.order.createCompleteProcess
import cn.welverex.sbp.bean.home.order.createReceive
import cn.welverex.sbp.bean.home.order.getActionKey
import cn.welverex.sbp.bean.home.patrol.OrderTrajectory

/**
 * 巡检单详情判断是否是完成状态
 * @receiver InspectTaskDetailBean?
 * @return Boolean
 */
fun InspectTaskDetailBean?.isOver() = this != null &&
        null != status &&
        7 == status

/**
 * 转换巡检流程数据
 * @receiver InspectNodeTrace?
 * @return OrderTrajectory?
 */
fun InspectNodeTrace?.covert(): OrderTrajectory? {
    // A null trace yields null, so the list overload's mapNotNull drops it instead of emitting a
    // placeholder entry.
    if (this==null){return null}
    // Missing fields fall back to 0 or an empty string; a missing operatorTime is stamped with the
    // current time, so the trajectory entry appears as just happened.
    return OrderTrajectory(
        isPass = isPass ?: 0,
        operateStatus = result ?: 0,
        createTime = operatorTime ?: System.currentTimeMillis(),
        nodeName = title ?: "",
        roleId = usersRoles ?: 0,
        userName = operator ?: "",
        processContent = description ?: "",
        processImage = photos ?: "",
    )
}

/**
 * 转换巡检流程列表
 * @receiver List<InspectNodeTrace>?
 * @return List<OrderTrajectory>
 */
fun List<InspectNodeTrace>?.covert() = this?.mapNotNull { it.covert() } ?: emptyList()

/**
 * 转换操作按钮
 * @receiver InspectTaskDetailBean?
 * @return TicketActionsBean?
 */
fun InspectTaskDetailBean?.createAction(): TicketActionsBean? {
    // The receiver itself is passed to getActionKey together with status, role and
    // isCollaborative; any key other than the four handled ones gives no action button.
    if (this == null) return null
    // Missing taskSn and taskId become empty strings; isQrcode is true only when role is exactly
    // 3, and a missing groupId becomes 0.
    return when (getActionKey(this, status, role, isCollaborative)) {
        "assign" -> createAssign(
            taskSn = taskSn ?: "",
            taskId = taskId?.toString() ?: ""
        )
        "complete-process" -> createCompleteProcess(
            taskSn = taskSn ?: "",
            taskId = taskId?.toString() ?: "",
            isQrcode = null != role && 3 == role,
            planName = planName,
            deviceInfo = deviceInfo,
            groupId = groupId ?: 0,
        )
        "receive" -> createReceive(
            taskSn = taskSn ?: "",
            taskId = taskId?.toString() ?: ""
        )
        "audit" -> createAudit(
            taskSn = taskSn ?: "",
            taskId = taskId?.toString() ?: "",
            planName = planName
        )
        else -> null
    }
}
