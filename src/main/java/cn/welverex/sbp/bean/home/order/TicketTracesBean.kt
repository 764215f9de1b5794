package cn.welverex.sbp.bean.home.order

/**
 * 工单跟踪信息
 */
data class TicketTracesBean(
    val status: Int,
    val timeConsume: Long,
    val trackList: List<TicketTrackEntity>
)
