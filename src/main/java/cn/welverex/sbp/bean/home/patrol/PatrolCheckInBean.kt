/*
 * Holds check-in values as a data class in which every property is nullable.
 */
package cn.welverex.sbp.bean.home.patrol

/**
 * scenePhoto, signTime and type are var, so they can be set after construction.
 */
data class PatrolCheckInBean(
    val content: String?,
    val jumpMessage: Any?,
    val jumpMessageType: Any?,
    val nfcCode: Any?,
    val pointId: Int?,
    var scenePhoto: String?,
    val taskId: Int?  ,
    var signTime: String?,
    var type: String?
)
