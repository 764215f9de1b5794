/*
 * Carries one visitor invitation record with every field nullable; floorName defaults to null, so
 * constructors may omit it.
 */
package cn.welverex.lzm.user.data.bean

data class InvitationBean(
    val actualFloorNo: Int?,
    val arriveTime: Long?,
    val companyName: String?,
    val createdAt: Long?,
    val createdBy: Int?,
    val invitationCode: Int?,
    val invitationId: Int?,
    val name: String?,
    val phone: String?,
    val qrcode: String?,
    val reason: String?,
    val source: Int?,
    val updatedAt: Long?,
    val updatedBy: Long?,
    val userName: String?,
    val invitorPhone: String?,
    val buildingName: String?,
    val virtualType: Int?,
    val floorName: String? = null,
)
