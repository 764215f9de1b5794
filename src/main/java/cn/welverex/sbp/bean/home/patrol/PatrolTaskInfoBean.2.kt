/*
 * Extension helpers for a nullable PatrolTaskInfoBean and for FormVOS: they decide whether a task
 * is over, pick a result icon for finished tasks, turn form rows into FiledSubmitEntity objects,
 * and build the ticket action that fits the task's state. A null receiver gives false, null or an
 * empty list rather than throwing. getStatusIcon relies on isOver, and createAction relies on
 * getActionKey to choose which create* factory to call.
 */
package cn.welverex.sbp.bean.home.patrol

import android.content.Context
import android.graphics.drawable.Drawable
import cn.welverex.lzm.common.util.toDrawable
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.order.TicketActionsBean
import cn.welverex.sbp.bean.home.order.createAssign
import cn.welverex.sbp.bean.home.order.createAudit
import cn.welverex.sbp.bean.home.order.createCompleteProcess
import cn.welverex.sbp.bean.home.order.createReceive
import cn.welverex.sbp.bean.home.order.createStartProcess
import cn.welverex.sbp.bean.home.order.getActionKey
import com.welverex.lzm.ts.bean.FiledSubmitEntity

/**
 * A task counts as over only when it is non-null and its status equals 7, so a null task is never
 * over.
 */
fun PatrolTaskInfoBean?.isOver(): Boolean {
    return this != null && 7 == this.status
}

fun PatrolTaskInfoBean?.getStatusIcon(context: Context): Drawable? =
    if (this == null || isOver().not()) null
    else {
        // A trajectory entry with result 2 outranks one with result 1, so a list holding both
        // gives the abnormal icon. A null list, an empty list, or one with neither result gives
        // null.
        when {
            orderTrajectoryList?.firstOrNull { it.result == 2 } != null -> {       // 异常
                R.mipmap.lzm_wg_xg_xgyc.toDrawable(context)
            }
            orderTrajectoryList?.firstOrNull { it.result == 1 } != null -> {       // 正常
                R.mipmap.lzm_wg_xg_xgzc.toDrawable(context)
            }
            else -> null
        }
    }

/**
 * A null list becomes an empty list, and elements are mapped in order.
 */
fun List<FormVOS>?.covert(): List<FiledSubmitEntity> =
    this?.map { it.covert() } ?: emptyList()

/**
 * The constant 101 and two zeros are passed along with the title. A null title becomes an empty
 * string, while value is passed on unchanged.
 */
fun FormVOS.covert() =
    FiledSubmitEntity(
        101,
        0,
        title ?: "",
        0,
        value
    )

/**
 * The key from getActionKey(status, role, isCollaborative) selects a factory, which gets orderSn
 * and taskId as text. Only audit and complete-process also get planName, and complete-process also
 * gets whether role equals 3. An unknown key gives null.
 */
fun PatrolTaskInfoBean?.createAction(): TicketActionsBean? {
    this?.let { it ->
        return when (it.getActionKey(it.status, it.role, it.isCollaborative)) {
            "audit" -> it.let { task ->
                createAudit(task.orderSn, task.taskId.toString(), task.planName)
            }
            "assign" -> it.let { task ->
                createAssign(task.orderSn, task.taskId.toString())
            }
            "receive" -> it.let { task ->
                createReceive(task.orderSn, task.taskId.toString())
            }
            "start-process" -> it.let { task ->
                createStartProcess(task.orderSn, task.taskId.toString())
            }
            "complete-process" -> it.let { task ->
                createCompleteProcess(
                    task.orderSn,
                    task.taskId.toString(),
                    3 == task.role,
                    task.planName
                )
            }
            else -> null
        }
    }
    // This is reached only for a null receiver, because every branch inside let returns from the
    // function.
    return null
}
