/*
 * Pairs a task id with a nullable, reassignable list of check-in records.
 */
package cn.welverex.sbp.bean.home.patrol

data class Tasks(val taskId: String, var checkInDTOs: MutableList<CheckInDTOs>?)
