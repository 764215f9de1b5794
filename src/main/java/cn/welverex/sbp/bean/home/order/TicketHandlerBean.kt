package cn.welverex.sbp.bean.home.order

//协助处理
data class TicketHandlerBean(
        val count: Int,
        val user: TicketHandlerUserEntity
)
