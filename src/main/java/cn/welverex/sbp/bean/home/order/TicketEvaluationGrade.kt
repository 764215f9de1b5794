package cn.welverex.sbp.bean.home.order

/**
 * 工单评价评分
 */
data class TicketEvaluationGrade(
        val serviceAttitude: Int,
        val compositeEvaluate: Int,
        val serviceQuality: Int,
        val serviceEfficiency: Int
)
