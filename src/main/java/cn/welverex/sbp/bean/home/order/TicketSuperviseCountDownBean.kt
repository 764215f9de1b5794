/*
 * Holds a ticket's supervision level and serial number, with its start and current times.
 */
package cn.welverex.sbp.bean.home.order

data class TicketSuperviseCountDownBean(
    val currTime: Long,
    val startTime: Long,
    val superviseLevel: Int,
    val ticketSn: String
)
