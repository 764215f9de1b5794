/*
 * Full details of one inspection task: its forms, reusing the patrol FormVOS type, and its
 * InspectNodeTrace steps; all fields are nullable, including both lists.
 */
package cn.welverex.sbp.bean.home.inspect

import cn.welverex.sbp.bean.home.patrol.FormVOS

data class InspectTaskDetailBean(
    val buildingName: String?,
    val deviceInfo: String?,
    val formJsonList: List<FormVOS>?,
    val groupId: Int?,
    val isCollaborative: Int?,
    val nodeTraceList: List<InspectNodeTrace>?,
    val planName: String?,
    val role: Int?,
    val status: Int?,
    val statusName: String?,
    val taskId: Int?,
    val taskSn: String?
)
