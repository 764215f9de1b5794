/*
 * Holds one trajectory step; operator, describe and photos default to null, so callers may omit
 * them.
 */
package cn.welverex.sbp.bean.home.patrol

data class OrderTrajectory(
    val isPass: Int,
    val result: Int,
    val timeAt: Long?,
    val title: String,
    val userType: Int,
    val operator: String? = null,
    val describe: String? = null,
    val photos: String? = null

)
