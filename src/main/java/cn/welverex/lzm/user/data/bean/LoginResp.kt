/*
 * Login reply carrying a token and the user; both may be null.
 */
package cn.welverex.lzm.user.data.bean

data class LoginResp(
    val token: String?,
    val user: User?
)
