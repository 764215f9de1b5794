/*
 * User record stored as JSON under USER_INFO, with two values derived from its fields.
 */
package cn.welverex.lzm.common.data.bean

import cn.welverex.lzm.common.net.UrlManager

data class CurrentUserInfo(
        var gender: Int,
        var phone: String,
        var nickname: String,
        var realname: String,
        var userId: Int? = 0) {

    /**
     * Built from the OSS domain, a fixed path and the phone number.
     */
    val avatar: String
        get() = UrlManager.getOssDomain() + "business/usr/avatar/" + phone

    /**
     * 1 and 2 map to labels; any other value gives "".
     */
    val genderStr: String
        get() = if (gender == 1) "男士" else if (gender == 2) "女士" else ""
}
