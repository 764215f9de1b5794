package cn.welverex.sbp.bean.kanban

/**
 * realName '未配置' marks the default unassigned owner. userStatus defaults to -1; 0 is disabled and
 * 1 is normal.
 */
data class Staffs(
        val userId: String,    //责任人userId string
        val realName: String,    //责任人名称 string  (为'未配置'时为默认未配置负责人)
        val completedRate: Number,    //任务完成率 decimal
        val responseRate: Number,    //响应比 decimal
        val timelinessRate: Number,    //时效比 decimal
        val completedNum: Int,    //已完成任务数 integer
        val totalNum: Int,    //任务总数 integer
        val userStatus: Int    //用户状态（默认数据为-1,0-停用 1-正常）- min：-1 integer
)
