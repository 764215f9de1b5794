/*
 * Carries one patrol point's details: identity, route, business type, sign-in data, status and a
 * list of ReportObstacle entries. Every field is nullable, and several are typed Any?, so callers
 * must null-check and cast them before use.
 */
package cn.welverex.sbp.bean.home.patrol

data class SbpPatrolPointDetails(
        val businessTypeId: String?,
        val businessTypeName: String?,
        val describe: String?,
        val feedbackVO: Any?,
        val jumpMessage: String?,
        val pointCode: String?,
        val pointId: Int?,
        val pointName: String?,
        val position: String?,
        val qrCodeUrl: Any?,
        val reportObstacleList: List<ReportObstacle>?,
        val routeId: Int?,
        val routeName: String?,
        val scenePhoto: String?,
        val signTime: Any?,
        val signUser: Any?,
        val status: Int?,
        val statusName: String?
)
