/*
 * One step in an inspection task's trace; every field is nullable, so readers must handle absent
 * values.
 */
package cn.welverex.sbp.bean.home.inspect

data class InspectNodeTrace(
    val isPass: Int?,
    val operatorTime: Long?,
    val result: Int?,
    val title: String?,
    val usersRoles: Int?,
    val operator: String?,
    /**
     * 备注
     */
    val description: String?,
    val photos: String?
)
