/*
 * Holds a person's department, contact details, position and task count, with a mutable avatar and
 * a check flag that starts false.
 */
package cn.welverex.sbp.bean.mine

data class Ungroup (
        val departmentId: Int,
        val departmentName: String?,
        val phone: String,
        val position: String,
        val realname: String,
        val userId: Int,
        val taskNum: Int,
        var avatar: String,
        var check: Boolean = false)
