/*
 * Holds one patrol point record as a Kotlin data class, so equality, hashing and copy() cover
 * every constructor property.
 */
package cn.welverex.sbp.bean.home.patrol

/**
 * Only checkedTime, jumpMessage, operator, status and signlLocalFlag can change after
 * construction; scenePhoto is the only nullable property, and each Any-typed field accepts any
 * non-null value.
 */
data class Patrol(
    var checkedTime: String,
    val doorplateName: Any,
    val feedback: Any,
    val feedbackPhoto: Any,
    val feedbackTime: Any,
    val feedbackUser: Any,
    val guaranteeOrder: Any,
    val id: Int,
    val isFeedbacked: Int,
    var jumpMessage: String,
    var operator: String,
    val pointCode: String,
    val pointId: Int,
    val pointName: String,
    val position: String,
    val scenePhoto: String?,
    val signTime: Any,
    val signType: Int,
    val signTypeName: Any,
    val signUser: Any,
    var status: Int,
    val statusName: Any,
    val takePicture: Int,
    val takePictureName: Any,
    val taskId: Any,
    var signlLocalFlag: Int
)
