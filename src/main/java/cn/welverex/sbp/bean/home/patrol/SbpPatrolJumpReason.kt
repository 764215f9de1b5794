package cn.welverex.sbp.bean.home.patrol

/**
 * 巡视异常信息bean
 */
data class SbpPatrolJumpReason(
    val bottom: Bottom?,
    val top: Top?
)
