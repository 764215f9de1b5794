package cn.welverex.sbp.bean.home.order

/**
 * 督办信息
 */
data class SuperviseInfoBean(
    /**
     * 督办事项
     */
    val superviseMatter: String? = null,
    /**
     * 督办数
     */
    val count: Int? = null,

    val feignUserInfos: List<TicketHandlerUserEntity>? = null
)
