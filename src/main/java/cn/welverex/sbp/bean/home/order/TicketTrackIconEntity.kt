/*
 * Decoded from a track's iconUrl JSON; iconType and iconUrl choose icons.
 */
package cn.welverex.sbp.bean.home.order

data class TicketTrackIconEntity(
    val realName: String?,
    val iconType: Int,
    val iconUrl: String?,
    val userId: Int
)
