/*
 * Mutable menu group description carrying id, name, type, style, module key, jump type and its
 * MenuItem list. The companion holds the module name strings.
 */
package cn.welverex.lzm.common.data.entity

import cn.welverex.lzm.connector.menu.bean.MenuItem

class MenuGroup {
    var groupId = 0
    var groupName = ""
    var groupType = 0 //1-默认，2-最多，3-自动
    var groupStyle = 0 //1-一行4个，2-一行5个，3-一行5个带提示语，4-全部
    /**
     * Empty by default; the companion constants list the module names defined here.
     */
    var groupModule = ""
    var jumpType = 0
    /**
     * Starts as an empty ArrayList, so menus is non-null until reassigned.
     */
    var menus: List<MenuItem> = ArrayList()


    companion object {
        const val UNION_GROUP = "UnionGroup" //全部生活圈
        const val PARTITION_GROUP = "PartitionGroup" //分区
        const val B2B_SERVICE_GROUP = "B2BServiceGroup" //服务
        const val DISCOVERY_GROUP = "DiscoveryGroup" //发现
        // The value is "ActivityGroup", not "AreaActivityGroup".
        const val AREA_ACTIVITY_GROUP = "ActivityGroup" //同城活动
        const val NEWS_GROUP = "NewsGroup" //同城资讯
        const val TOOL_GROUP = "ToolGroup" //工具箱
        const val RECOMMEND_GROUP = "RecommendGroup" //猜你喜欢
        const val NOTICE_GROUP="NoticeGroup"//公示公告
    }
}
