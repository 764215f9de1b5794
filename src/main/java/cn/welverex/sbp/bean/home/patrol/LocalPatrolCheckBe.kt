/*
 * Wraps a nullable list of Tasks; tasks is a var, so it can be replaced after construction.
 */
package cn.welverex.sbp.bean.home.patrol

data class LocalPatrolCheckBe(
    var tasks: List<Tasks>?

)
