/*
 * Collects the relative endpoint paths used in IndexService's @GET annotations. Retrofit
 * annotations need compile-time constants, which is why these are const vals.
 */
package cn.welverex.lzm.connector.menu.service

/**
 * No path has a leading slash, so Retrofit appends each one to the base URL's path instead of
 * replacing that path.
 */
object MenuApiUrl {

    /**
     * 首页菜单
     */
    const val indexMenu = "business/v2/server/menus"

    /**
     * 首页推荐优惠商品
     */
    const val indexGoodsRecommend = "ec/v1/aggregation/groups"

    /**
     * 公告
     */
    const val indexNotice = "business/v1/notice/announcements"

    /**
     * 获取快捷菜单
     */
    const val tabBar = "business/v1/server/tabbar"

    /**
     * 首页广告
     */
    const val launcherAd = "business/v1/mkt/advertisements/list"

    /**
     * 业态活动。
     */
    const val indexParkActivity = "business/v2/act/infos"

    /**
     * 获得资讯信息列表。
     */
    const val indexNews = "business/v2/info/discoveries"

    /**
     * 首页全部服务
     */
    const val UNION_SERVICE = "business/v1/union/services";
}
