/*
 * Jump message data; content, nfcCode and scenePhoto are typed Any, so readers must cast them.
 */
package cn.welverex.sbp.bean.home.patrol

data class JumpPatrolTaskBean(
    val content: Any?,
    val jumpMessage: String?,
    val jumpMessageType: Int?,
    val nfcCode: Any?,
    val pointId: Int?,
    val scenePhoto: Any?,
    val taskId: Int?
)
