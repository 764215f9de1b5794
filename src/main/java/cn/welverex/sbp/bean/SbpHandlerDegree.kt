/*
 * Pairs a numeric degree id with its display name.
 */
package cn.welverex.sbp.bean

data class SbpHandlerDegree(
    val degreeId: Int, // 1
    val degreeName: String // 初级
)
