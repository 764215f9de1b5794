/*
 * Holds one home task entry; an isShow of 1 is the only value that makes show() return true.
 */
package cn.welverex.sbp.bean.home

data class SbpHomeTaskItemBean(
        val id:Int,
        val appName:String,
        val isShow:Int,
)
