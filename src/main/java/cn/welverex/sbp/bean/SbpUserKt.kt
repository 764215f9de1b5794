/*
 * Maps an SbpUser to the shared User model; getUserId returns 0, so every converted user carries
 * id 0.
 */
@file:JvmName("SbpUserKt")

package cn.welverex.sbp.bean

import cn.welverex.lzm.user.data.bean.User

fun SbpUser.getUserId(): Int? {
    return 0
}

fun SbpUser.covert(): User {
    return User(
        avatar = this.avatar,
        gender = this.gender,
        nickname = this.nickname,
        phone = this.phone,
        realname = this.realname,
        userId = this.getUserId()
    )
}
