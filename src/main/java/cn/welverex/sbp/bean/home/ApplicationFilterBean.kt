package cn.welverex.sbp.bean.home

import java.io.Serializable

/**
 * desc   :工单-iron节点类搜索
 */
data class ApplicationFilterBean(
    val applicationId: Int,
    val applicationKey: String,
    val applicationName: String?,
    val status: Int
) : Serializable
