/*
 * Holds one patrol task record in immutable non-null fields, pairing numeric codes such as status
 * and isSort with display names.
 */
package cn.welverex.sbp.bean.home.patrol

/**
 * Dates are Long values, except updatedTime and timePeriod, which are kept as strings.
 */
data class PatrolPageBean(
        val buildingId: Int,
        val buildingName: String,
        val collaborator: String,
        val isJoint: Int,
        val isSort: Int,
        val isSortName: String,
        val isTimeOut: Int,
        val orderSn: String,
        val planEndDate: Long,
        val planId: Int,
        val planName: String,
        val planStartDate: Long,
        val plannedDuration: Int,
        val routeId: Int,
        val routeName: String,
        val status: Int,
        val statusName: String,
        val taskId: Int,
        val timePeriod: String,
        val updatedAt: Long,
        val updatedTime: String
)
