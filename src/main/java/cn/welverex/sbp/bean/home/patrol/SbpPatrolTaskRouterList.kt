/*
 * Holds a patrol task's id, status, role, times and patrol lists; only the checked and waiting
 * lists can be reassigned.
 */
package cn.welverex.sbp.bean.home.patrol

data class SbpPatrolTaskRouterList(
    var checkedPatrolList: List<Patrol>?,
    val endTime: String?,
    val exceptionPatrolList: List<Patrol>?,
    val isSort: Int,
    val role: Int,
    val startTime: String,
    val status: Int,
    val taskId: Int,
    val totalPatrolList: List<Patrol>?,
    var waitingPatrolList: List<Patrol>?
)
