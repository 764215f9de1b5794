/*
 * Mutable navigation target; numeric fields default to 0 and text fields to null.
 */
package cn.welverex.lzm.common.data.entity

data class JumpEntity(
    var jumpCode: Int = 0,
    var id: Int = 0,
    var url: String? = null,
    var title: String? = null,
    var menuId: Int = 0,
    var jumpInfo: String? = null
)
