/*
 * Holds one process task: ids, names, types, hang-up settings and selectable users.
 */
package cn.welverex.sbp.bean.home.order

data class ApTask(
    val apTaskId: Int,
    val apTaskName: String,
    val apTaskSubName: String,
    val apTaskType: Int,
    val canHungUp: Int,
    val hungUpTime: Int,
    val optionalPersonnelType: Int,
    val taskType: String,
    val userlist: List<ApUser>
)
