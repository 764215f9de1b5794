/*
 * Extension functions that accept a possibly null inspection bean and never throw on null. Status
 * 7 counts as completed. A trace node converts to an OrderTrajectory by filling each missing
 * number with 0 and each missing text with an empty string. The list form returns an empty list
 * for a null list. The action builder asks getActionKey for a key from status, role and
 * isCollaborative, then passes the bean's fields to the order-module factory for that key.
 */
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
    // A null node gives null here instead of a trajectory with default values.
    if (this==null){return null}
    // A missing operatorTime falls back to the current clock time, so an untimed node shows the
    // moment of conversion rather than zero.
    return OrderTrajectory(
        isPass = isPass ?: 0,
        result = result ?: 0,
        timeAt = operatorTime ?: System.currentTimeMillis(),
        title = title ?: "",
        userType = usersRoles ?: 0,
        operator = operator ?: "",
        describe = description ?: "",
        photos = photos ?: "",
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
    // With no bean there is no action. Otherwise only the four listed keys build a
    // TicketActionsBean, and any other key from getActionKey returns null.
    if (this == null) return null
    // Missing taskSn and taskId become empty strings; isHost is true only when role is exactly
    // 3, and a missing groupId becomes 0.
    return when (getActionKey(status, role, isCollaborative)) {
        "assign" -> createAssign(
            ticketSn = taskSn ?: "",
            taskId = taskId?.toString() ?: ""
        )
        "complete-process" -> createCompleteProcess(
            ticketSn = taskSn ?: "",
            taskId = taskId?.toString() ?: "",
            isHost = null != role && 3 == role,
            name = planName,
            deviceInfo = deviceInfo,
            groupId = groupId ?: 0,
        )
        "receive" -> createReceive(
            ticketSn = taskSn ?: "",
            taskId = taskId?.toString() ?: ""
        )
        "audit" -> createAudit(
            ticketSn = taskSn ?: "",
            taskId = taskId?.toString() ?: "",
            name = planName
        )
        else -> null
    }
}
