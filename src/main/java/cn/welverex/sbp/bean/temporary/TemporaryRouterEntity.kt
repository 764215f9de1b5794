/*
 * A serializable route record decoded from JSON by the list helpers, with route, building and
 * audit fields.
 */
package cn.welverex.sbp.bean.temporary

import java.io.Serializable

/**
 * Merging compares routeId alone; check becomes true when a merge meets the same routeId, and boo
 * has no default, so every constructor call must supply it.
 */
data class TemporaryRouterEntity(
        val routeId: Int,
        val routeName: String,
        val buildingId: Int,
        val signType: String,
        val routeCode: String,
        val buildingName: String,
        val businessTypeId: Int,
        val duration: Int,
        val patrolSpots: String,
        val patrolPointNumL: Int,  // 巡更点数量
        val importanceLevel: Int,
        val isSort: Int,
        val status: Int,
        val describe: String,
        val isDeleted: Int,
        val createdBy: Int,
        val createdAt: Long,
        val updatedBy: Int,
        val updatedAt: Long,
        val updatedName: String,
        var check: Boolean = false,
        var boo: Boolean        /* 控制对号显示 */
) : Serializable
