/*
 * Holds a nullable order number and process definition name for one reported obstacle.
 */
package cn.welverex.sbp.bean.home.patrol

data class ReportObstacle(
    val orderSn: Long?,
    val processDefinitionName: String?
)
