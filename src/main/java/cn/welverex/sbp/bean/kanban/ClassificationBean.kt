package cn.welverex.sbp.bean.kanban

//应用分类列表
data class ClassificationBean(
    val applicationKey: String,
    val applicationName: String,
    val totalNum: Int,
    val completedNum: Int,
    val runningNum: Int,
    val completedRate: Number
)
