/*
 * Holds one invitation record; every field is nullable, and floorName defaults to null when
 * absent.
 */
package cn.welverex.lzm.user.data.bean

data class InviteRecordBean(
    val actualFloorNo: Int?,
    val arriveTime: Long?,
    val createdAt: Long?,
    val invitationCode: Long?,
    val name: String?,
    val phone: String?,
    val reason: String?,
    val invitationId: Int?,
    val source:Int?,
    val userName: String?,
    val floorName:String?=null
)
