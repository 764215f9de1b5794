/*
 * Describes one user entry in an ApTask userlist. Text fields such as avatar, names, phone and
 * device ids can be null, while ids, statuses and type codes are non-null Ints.
 */
package cn.welverex.sbp.bean.home.order

data class ApUser(
    val appDeviceId: String?,
    val appDeviceType: Int,
    val avatar: String?,
    val companyId: Int,
    val companyName: String?,
    val departmentId: Int,
    val departmentName: String?,
    val entStatus: Int,
    val gender: Int,
    val isHiddenContact: Int,
    val mppDeviceType: Int,
    val nickname: String?,
    val phone: String?,
    val pmppDeviceId: String?,
    val pmppDeviceType: Int,
    val position: String?,
    val realname: String?,
    val userId: Int
)
