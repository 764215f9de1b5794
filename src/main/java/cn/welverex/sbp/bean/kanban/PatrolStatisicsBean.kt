package cn.welverex.sbp.bean.kanban

/**
 * Rates are decimal fractions, not percentages. completedRate is completedNum / totalNum, so 3 of
 * 4 tasks gives 0.75; runningNum counts tasks not yet completed.
 */
data class PatrolStatisicsBean (
    val totalNum: Int, //任务总数 int
    val completedNum: Int, //已完成任务数 integer
    val runningNum: Int, //截止到当前时间未完成任务数 integer
    val completedRate: Number, //任务完成率（已完成/总数）小数形式 decimal
    val timelinessRate: Number, //时效比（限时到时访问/总的到时） decimal
    val responseRate: Number, //响应比（限时到时正常访问/限时到时访问） decimal
    val pointNum: Int, //巡更点数 integer
    val patrolObstaclesNum: Int, //巡更堵卡数 integer
    val signNum: Int, //巡更sign数 integer
    val unSignNum: Int, //正常漏sign数 integer
    val exSignNum: Int, //异常漏sign数 integer
    val timeConsuming: Int //时长  integer
)
