/*
 * Holds one ticket track step, where iconUrl, member and evaluationGrade carry JSON text; the last
 * three var fields cache their decoded forms and stay null until the conversion extensions fill
 * them.
 */
package cn.welverex.sbp.bean.home.order

data class TicketTrackEntity(
    val createdAt: String,
    val createdBy: Int,
    val iconUrl: String?,
    val isCurrent: Int,
    val member: String,
    val status: Int,
    val subTitle: String? = "",
    val ticketSn: Long,
    val title: String? = null,
    val trackId: Int,
    val commentText: String?,
    val commentPicture: String?,
    val operateTip: String?,
    val operateContent:String?,
    val evaluationGrade: String?,
    val urgencyLevel: String?,
    var iconEntity: TicketTrackIconEntity? = null,
    var members: List<TicketTrackMemberEntity?>? = null,
    var evaluation: TicketEvaluationGrade? = null,
)
