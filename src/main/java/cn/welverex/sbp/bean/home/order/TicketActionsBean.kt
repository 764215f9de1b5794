/*
 * Holds a ticket's action lists, keyed by ticketSn and taskId, with mutable extra fields that the
 * builders set after construction.
 */
package cn.welverex.sbp.bean.home.order

data class TicketActionsBean(
    val actions: List<TicketActionEntity>,
    val cornerActions: List<TicketActionEntity>,
    val hasCommentAction: Boolean,
    var style: Int,//1默认   5 有转交按钮
    val ticketSn: String,
    val taskId: String,


    // extra
    var routeName: String? = null,
    var deviceInfo: String? = null,
    var groupId: Int = 0,
)
