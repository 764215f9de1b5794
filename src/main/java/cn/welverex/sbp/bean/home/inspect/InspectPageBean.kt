/*
 * Summary of one inspection task for a list page; every field is non-null and must be supplied
 * when it is built.
 */
package cn.welverex.sbp.bean.home.inspect

data class InspectPageBean(
    val buildingName: String,
    val groupName: String,
    val isCoordination: Int,
    val isOverTime: Int,
    val planName: String,
    val status: Int,
    val statusName: String,
    val taskId: Int,
    val taskSn: String,
    val timePeriod: String,
    val updateTime: String
)
