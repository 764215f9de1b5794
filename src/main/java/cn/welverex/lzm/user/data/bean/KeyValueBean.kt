/*
 * toString gives only the label, so printed items show it, not the key.
 */
package cn.welverex.lzm.user.data.bean

/**
 * One choice of a bottom menu (MyInfoActivity's gender: 1 男士, 2 女士): the key is what is sent,
 * the value is what the menu lists and the screen shows.
 */
data class KeyValueBean(var key: Int, var value: String) {
    override fun toString(): String = value
}
