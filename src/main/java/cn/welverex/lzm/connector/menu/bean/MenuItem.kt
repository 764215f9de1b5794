/*
 * Holds one second-level menu entry: its title and description, a jump target chosen by jumpType,
 * an icon given as a remote URL or a local resource name, and a selection flag.
 */
package cn.welverex.lzm.connector.menu.bean

/**
 * 二级菜单
 */
class MenuItem {

    companion object {
        const val ITEM_STYLE_10 = 10
        const val ITEM_STYLE_11 = 11
        const val ITEM_STYLE_12 = 12
        const val ITEM_STYLE_13 = 13

        const val ITEM_STYLE_20 = 20
        const val ITEM_STYLE_21 = 21
        const val ITEM_STYLE_22 = 22
    }

    var menuId: Int = 0
    var title: String? = null
    var description: String? = null

    //- 1：APP / 2：WEB；
//- 当JumpType=1，JumpID为Appid…
//- 当JumpType=2，JumpURL为链接地址。
    var jumpType: Int = 0

    var jumpId: Int = 0
    var jumpUrl: String? = null
    var iconUrl: String? = null
    var icon: String? = null

    var selectFlag: Boolean = false
    /**
     * selectFlag is left out of this text.
     */
    override fun toString(): String {
        return "MenuItem(menuId=$menuId, title=$title, description=$description, jumpType=$jumpType, jumpId=$jumpId, jumpUrl=$jumpUrl, iconUrl=$iconUrl, icon=$icon)"
    }

}
