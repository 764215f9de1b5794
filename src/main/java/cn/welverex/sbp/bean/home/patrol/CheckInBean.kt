/*
 * Holds an optional description, integer type and boolean flag, all nullable.
 */
package cn.welverex.sbp.bean.home.patrol

data class CheckInBean(val desc:String?, val type: Int?, val flag : Boolean?)
