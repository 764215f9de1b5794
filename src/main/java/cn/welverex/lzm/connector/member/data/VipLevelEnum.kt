/*
 * Declaration order runs L1 to L6, so ordinal grows with the level, from 0 to 5.
 */
package cn.welverex.lzm.connector.member.data

/**
 * Member levels; the server sends a level as one of these names ("L1" to "L6").
 */
enum class VipLevelEnum {
    L1, L2, L3, L4, L5, L6
}
