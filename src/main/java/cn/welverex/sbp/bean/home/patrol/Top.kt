/*
 * Holds a nullable numeric code with a nullable description text.
 */
package cn.welverex.sbp.bean.home.patrol

data class Top(val code: Int?,
               val desc: String?)
