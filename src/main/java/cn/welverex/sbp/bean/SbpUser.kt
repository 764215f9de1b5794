/*
 * User profile from login; gender, avatar and real name are mutable.
 */
package cn.welverex.sbp.bean

data class SbpUser(
    var gender: Int,
    val phone: String,
    val nickname: String,
    var avatar: String,
    var realname: String,
)
