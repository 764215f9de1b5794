/*
 * Login response with token, optional user, project domain and project list.
 */
package cn.welverex.sbp.bean

data class LoginResp(
    val accessProjectDomain: String?,
    val token: String,
    val user: SbpUser?,
    val userProjectList: List<SbpProject>?
)
