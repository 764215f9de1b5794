package cn.welverex.sbp.bean.home.patrol

import java.io.Serializable

/**
 * 巡视情况筛选类
 */
data class SbpPatrolFilterBean(
        val code: Int,
        val desc: String
) : Serializable
