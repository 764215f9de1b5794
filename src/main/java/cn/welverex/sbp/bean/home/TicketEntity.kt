/*
 * Holds one ticket's details; iconUrl, levelDes and readFlag are nullable, and levelDes has a
 * default, so a caller may leave it out when constructing.
 */
package cn.welverex.sbp.bean.home

data class TicketEntity(
    val brief: String,
    val iconUrl: String?,
    val realname: String,
    val taskId: String,
    val taskSubmitTime: String,
    val taskTitle: String,
    val ticketSn: Long,
    val ticketStatus: Int,
    val ticketStatusDesc: String,
    val levelDes: String? = "",
    val readFlag: String?
)
