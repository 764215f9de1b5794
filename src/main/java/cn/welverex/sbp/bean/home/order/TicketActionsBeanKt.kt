/*
 * Builds TicketActionsBean instances for individual workflow steps and maps action keys to icons.
 * Each public create function hands its action list to createTicketActions, which sets
 * cornerActions empty, hasCommentAction false and style 1. It then runs an optional block that may
 * change style and the extra fields. getActionKey chooses a step key from status and role.
 */
@file:JvmName("TicketActionsBeanKt")

package cn.welverex.sbp.bean.home.order

import androidx.annotation.DrawableRes
import cn.welverex.sbp.R

import kotlin.collections.listOf

/**
 * Matches actionKey exactly. "comment" and "evaluation" return the same resource. Any unlisted
 * key, including the "add-cooperator" key built below, gets the default icon.
 */
@DrawableRes
fun TicketActionEntity.getIcon(): Int {
    return when (this.actionKey) {
        "audit" -> R.mipmap.lzm_wg_xq_shenhe
        "receive" -> R.mipmap.lzm_wg_xq_jiedan
        "re-assign" -> R.mipmap.lzm_wg_xq_gengduo_1
        "assign" -> R.mipmap.lzm_wg_xq_paidan
        "comment" -> R.mipmap.lzm_wg_xq_pl

        "recall" -> R.mipmap.lzm_wg_xq_chehui
        "supervise" -> R.mipmap.lzm_wg_xq_duban
        "cooperator-handle" -> R.mipmap.lzm_wg_xq_xietong

        "start-process" -> R.mipmap.lzm_wg_xq_kaishi
        "complete-process" -> R.mipmap.lzm_wg_xq_chuli
        "hang-up" -> R.mipmap.lzm_wg_xq_guaqi
        "hang-down" -> R.mipmap.lzm_wg_xq_jiechu

        "goback" -> R.mipmap.lzm_wg_xq_huitui
        "evaluation" -> R.mipmap.lzm_wg_xq_pl
        "pingjia" -> R.mipmap.lzm_wg_xq_pingjia
        "more" -> R.mipmap.lzm_wg_xq_gengduo

        else -> R.mipmap.lzm_wg_xq_moren
    }
}

/**
 * The block runs on the new bean before it is returned, so callers can overwrite its var fields.
 * The default empty block leaves style 1 and the extras at their defaults.
 */
private fun createTicketActions(
    ticketSn: String,
    taskId: String,
    body: List<TicketActionEntity>,
    block: (TicketActionsBean) -> Unit = {},
): TicketActionsBean {
    val bean = TicketActionsBean(body, listOf(), false, 1, ticketSn, taskId)
    block.invoke(bean)
    return bean
}

/**
 * Returns an empty string when the receiver is null or no rule matches; otherwise the receiver's
 * value is unused. A null status or role never equals a literal. Example: status 4, role 4 and
 * isCollaborative 0 give "complete-process", while isCollaborative 1 or null gives "".
 */
fun Any?.getActionKey(
    status: Int?,
    role: Int?,
    isCollaborative: Int?,
): String {
    var actionKey = ""
    if (this == null) return actionKey
    when {
        status == 1 && role == 1 -> {
            actionKey = "assign"
        }

        status == 2 && role == 2 -> {
            actionKey = "receive"
        }

        (status == 3 || status == 4) &&
                (role == 3 || (role == 4 && isCollaborative == 0)) -> {
            actionKey = "complete-process"
        }

        status == 6 && role == 5 -> {
            actionKey = "audit"
        }
    }
    return actionKey
}

fun createAssign(ticketSn: String, taskId: String) = createTicketActions(
    ticketSn, taskId,
    listOf(
        TicketActionEntity(
            "assign", "派单", ""
        )
    )
)

fun createReceive(ticketSn: String, taskId: String) = createTicketActions(
    ticketSn, taskId,
    listOf(
        TicketActionEntity(
            "receive", "接单", ""
        )
    )
)

/**
 * Only this builder uses its name argument as the action label.
 */
fun createStartProcess(ticketSn: String, taskId: String, name: String = "开始巡更") =
    createTicketActions(
        ticketSn, taskId,
        listOf(
            TicketActionEntity(
                "start-process", name, ""
            )
        )
    )


fun createCompleteProcess(
    ticketSn: String, taskId: String,
    isHost: Boolean,
    name: String?,
    deviceInfo: String? = null,
    groupId: Int = 0,
) =
    createTicketActions(
        ticketSn,
        taskId,
        mutableListOf<TicketActionEntity>().apply {
            // Host callers get the process action plus re-assign and add-cooperator actions;
            // others get only the cooperator action.
            add(
                TicketActionEntity(
                    if (isHost) "complete-process" else "cooperator-handle",
                    if (isHost) "处理" else "协同处理",
                    ""
                )
            )
            if (isHost) {
                add(
                    TicketActionEntity(
                        "re-assign",
                        "转交",
                        ""
                    )
                )
                add(
                    TicketActionEntity(
                        "add-cooperator",
                        "添加协同人",
                        ""
                    )
                )
            }
        }
    ) {
        // Derived from list size: isHost true gives three actions, so style 5; isHost false gives
        // one action, so style 1.
        it.style = if (it.actions.size > 1) 5 else 1
        // name becomes routeName here, not the action label.
        it.routeName = name
        it.deviceInfo = deviceInfo
        it.groupId = groupId
    }

fun createAudit(ticketSn: String, taskId: String, name: String?) = createTicketActions(
    ticketSn,
    taskId,
    listOf(TicketActionEntity("audit", "审核", ""))
) { it.routeName = name }
