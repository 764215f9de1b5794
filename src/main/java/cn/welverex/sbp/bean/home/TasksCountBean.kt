package cn.welverex.sbp.bean.home

/**
 * Holds three separate counts, one per task category.
 */
data class TasksCountBean(
        val ccNum:Int,
        val inspectionNum:Int,
        val todoNum:Int
)
