package cn.welverex.sbp.bean.kanban

/**
totalNum : 124  工单总数
completedNum : 220完成工单数量(处于已完成的工单数量)
runningNum : 260待执行总数(待接单 + 待执行 + 阻塞 + 待执行(计划)+返工(待执行))
invalidNum : 1状态为已作废的工单的数量
completedRate : 75完成率
timelinessRate : 100及时率 (即：按时完成工单数/完成工单数量)默认100
responseRate : 100响应率 (即：响应工单数(待执行以上状态工单数)/待执行总数)响应率有 接单/执行/中断的都算响应
timeConsuming : 1不足一天显示1天，不然去掉小单位，保留整数(一天=8小时) 平均耗时：单位：天（元->完结工单 全部加起来，所耗时间/已完结工单数=平均耗时） 的平均耗时
 */

data class StatisticsBean(
        val totalNum : Int,
        val completedNum : Int,
        val runningNum : Int,
        val invalidNum : Int,
        val completedRate : Number,
        val timelinessRate : Number = 100,
        val responseRate : Number = 100,
        val timeConsuming : Int,
)
