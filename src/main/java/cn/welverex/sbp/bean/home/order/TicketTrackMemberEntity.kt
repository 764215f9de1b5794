/*
 * Immutable holder for one member entry; isRead is kept as nullable text, not a boolean.
 */
package cn.welverex.sbp.bean.home.order

data class TicketTrackMemberEntity(
        val memberName: String?,
        val memberIcon:String?,
        val userId:Int,
        val isRead:String?
)
