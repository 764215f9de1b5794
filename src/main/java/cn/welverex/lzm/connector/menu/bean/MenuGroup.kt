/*
 * Holds one top-level menu group as a mutable bean: a module name that says which kind of group it
 * is, an encoded style number, flags for the title and "more" link, and its list of MenuItem
 * children. The companion constants give every module name and the style codes that the
 * MenuGroupKt extension properties decode from groupStyle.
 */
package cn.welverex.lzm.connector.menu.bean

/**
 * 一级菜单
 */
class MenuGroup {

    companion object {
        /* 推荐分区 */
        const val RECOMMEND_GROUP = "RecommendGroup"
        /* 通知 */
        const val NOTICE_GROUP = "NoticeGroup"
        /* 企业服务 */
        const val B2B_SERVICE_GROUP = "B2BServiceGroup"
        /* 联盟商家 */
        const val UNION_GROUP = "UnionGroup"
        /* 新闻分区 */
        const val NEWS_GROUP = "NewsGroup"
        /* 发现 */
        const val DISCOVERY_GROUP = "DiscoveryGroup"
        /* 活动 */
        const val AREA_ACTIVITY_GROUP = "ActivityGroup"
        /*本地工具分区*/
        const val TOOL_GROUP = "ToolGroup"
        /*分区*/
        const val PARTITION_GROUP = "PartitionGroup"
        /*广告区域*/
        const val BANNER_GROUP = "BannerGroup"
        /*二维码区域*/
        const val ENTERPRISE_GROUP = "EnterpriseGroup"

        /**
         * Item style codes are compared with groupStyle / 100, so groupStyle 1012 gives item style
         * 10.
         */
        const val ITEM_STYLE_10 = 10
        const val ITEM_STYLE_11 = 11
        const val ITEM_STYLE_12 = 12
        const val ITEM_STYLE_13 = 13

        const val ITEM_STYLE_20 = 20
        const val ITEM_STYLE_21 = 21
        const val ITEM_STYLE_22 = 22

        /**
         * Arrangement codes are compared with groupStyle % 100, so groupStyle 1012 gives
         * arrangement 12, and getViewType then returns 3 when there is more than one view.
         */
        const val ARRANGEMENT_STYLE_11 = 11
        const val ARRANGEMENT_STYLE_12 = 12
        const val ARRANGEMENT_STYLE_13 = 13

        /**
         * All eleven module names are listed here, and getViewType returns 1 for any groupModule
         * not in this list.
         */
        val GROUP_NAME_LIST = listOf(
                RECOMMEND_GROUP,
                NOTICE_GROUP,
                B2B_SERVICE_GROUP,
                UNION_GROUP,
                NEWS_GROUP,
                DISCOVERY_GROUP,
                AREA_ACTIVITY_GROUP,
                TOOL_GROUP,
                PARTITION_GROUP,
                BANNER_GROUP,
                ENTERPRISE_GROUP
        )

    }

    var groupId: Int = 0
    var groupType: Int = 0

    var groupName: String = ""

    /**
     * A two-part code that is read through the itemStyle and viewStyle extension properties, not
     * used directly.
     */
    var groupStyle: Int = 0

    // 组类型, 与推荐搜索词中 customize 字段一致
    // UnionGroup :联盟商家
    // RecommendGroup: 推荐分区
    // NewsGroup: 新闻分区
//    B2BServiceGroup ： 企业服务
//    DiscoveryGroup ： 发现分区
//    NoticeGroup ： 公告分区
    var groupModule: String = ""
    var jumpType: Int = 0
    var menus: List<MenuItem> = mutableListOf()
    var isNet = false

    var tempMenuId: Int = 0
    var tempTitle: String? = null
    var tempDescription: String? = null
    var tempJumpType: Int = 0
    var tempJumpId: Int = 0
    var tempJumpUrl: String? = null
    var tempIconUrl: String? = null
    var tempIcon: String? = null
    var tempSelectFlag = false

    //    显示组名标题
    var hasGroupName: Int = 0

    //    显示更多
    var hasMore: Int = 0

    /**
     * The temp fields are left out of this text.
     */
    override fun toString(): String {
        return "MenuGroup(groupId=$groupId, groupType=$groupType, groupName='$groupName', groupStyle=$groupStyle, groupModule='$groupModule', jumpType=$jumpType, menus=$menus, isNet=$isNet, hasGroupName=$hasGroupName, hasMore=$hasMore)"
    }

}
