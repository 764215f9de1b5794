/*
 * A serializable data class that holds a handler's user profile plus selection state, which
 * addList changes in place while merging lists.
 */
package cn.welverex.sbp.bean.home.order

import java.io.Serializable

/**
 * Only avatar, count and check can change after construction.
 */
data class TicketHandlerUserEntity(
    val appDeviceId: String,
    val appDeviceType: Int,
    var avatar: String?,
    val companyId: Int,
    val companyName: String,
    val departmentName: String?,
    val entStatus: Int,
    val gender: Int,
    val isHiddenContact: Int,
    val mppDeviceType: Int,
    val nickname: String,
    val phone: String?,
    val pmppDeviceId: String,
    val pmppDeviceType: Int,
    val position: String,
    val realname: String?,
    val userId: Int,
    val isRead: String? = "",
    val departmentId: Int = 0,
    //日志设置人数
    var count: Int = 0,
    //是否选定
    var check: Boolean = false,
    //执行中任务数量
    val taskNum: Int = 0
) : Serializable
