package cn.welverex.lzm.user.data.bean

/**
 * id defaults to 0; password and time are mutable after creation.
 */
data class LoginedUser(
    val id: Long = 0,
    val phone: String,
    var password: String,
    var time: Long
)
