/*
 * Carries one check-in record in which every field, including pointId and signTime, is non-null
 * text.
 */
package cn.welverex.sbp.bean.home.patrol

data class CheckInDTOs(
        val pointId: String,
        val scenePhoto: String,
        val content: String,
        val type: String,
        val nfcCode: String,
        val signTime:String
)
