package cn.welverex.sbp.bean.kanban

/**
 * departmentName : 组织1
 * userId : 2
 * userStatus : 2  1 在职  2 休假  3 离职
 * realName
 * totalNum : 124  工单总数
 * completedNum : 220完成工单数量(处于已完成的工单数量)
 * runningNum : 260待执行总数(待接单 + 待执行 + 阻塞 + 待执行(计划)+返工(待执行))
 * completedRate : 75完成率
 * timeConsuming : 1不足一天显示1天，不然去掉小单位，保留整数(一天=8小时) 平均耗时：单位：天（元->完结工单 全部加起来，所耗时间/已完结工单数=平均耗时） 的平均耗时
 * responseRate : 100响应率 (即：响应工单数(待执行以上状态工单数)/待执行总数)响应率有 接单/执行/中断的都算响应
 * timelinessRate : 100及时率 (即：按时完成工单数/完成工单数量)默认100
 */
data class UserBean(
        val departmentName: String,
        val userId: Number,
        val userStatus: Int,
        val realName: String,
        val totalNum: Int,
        val completedNum: Int,
        val runningNum: Int,
        val completedRate: Number,
        val timeConsuming: Number,
        val responseRate: Number,
        val timelinessRate: Number
)
