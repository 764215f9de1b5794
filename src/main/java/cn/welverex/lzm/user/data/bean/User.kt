package cn.welverex.lzm.user.data.bean

/**
 * Only userId is nullable and defaulted; the other fields are required.
 */
data class User(
    /**
     * avatar : string
     * gender : 0
     * nickname : string
     * phone : string
     * realname : string
     * userId : 0
     */

    val avatar: String,
    val gender: Int,
    val nickname: String,
    val phone: String,
    val realname: String,
    val userId: Int? = 0
)
