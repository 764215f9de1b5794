/*
 * Room entity for a saved login; id zero lets Room assign one on insert.
 */
package cn.welverex.lzm.user.data.bean

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class LoginedUser(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val phone: String,
    var password: String,
    var time: Long
)
