/*
 * Holds one partner service as the server sends it and turns it into a menu entry.
 */
package cn.welverex.lzm.connector.menu.bean

/**
 * A partner service of the home page's union group; shown as a menu item.
 */
data class UnionServiceEntity(
    var id: Int = 0,
    var name: String? = null,
    var description: String? = null,
    var icon: String? = null,
    var jumpType: Int = 0,
    var jumpId: Int = 0,
    var url: String? = null
) {
    /**
     * Copies into a new MenuItem: id to menuId, name to title, icon to iconUrl, url to jumpUrl;
     * the jump type and id carry over as they are.
     */
    fun toMenuItem() = MenuItem().also {
        it.menuId = id
        it.title = name
        it.description = description
        it.iconUrl = icon
        it.jumpType = jumpType
        it.jumpId = jumpId
        it.jumpUrl = url
    }
}
