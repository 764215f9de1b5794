/*
 * Collects the route path strings for the discovery and UGC screens as compile-time constants, so
 * each use site gets the literal text copied in when it is compiled. Every value begins with
 * /discovery/, and a caller must pass the exact string for a route to match.
 */
package cn.welverex.lzm.common.route

object DiscoveryPath {

    /**
     * 发现首页
     */
    const val DISCOVERY_INDEX = "/discovery/DiscoveryFragment"

    /**
     * UGC首页
     */
    const val UGC_INDEX_ACTIVITY = "/discovery/UgcIndexAty"

    /**
     * These UGC constants carry no doc comments, and their names and final path segments differ,
     * so look up a route by its string value rather than by the constant name.
     */
    const val UGC_RECOMMEND = "/discovery/FlowListActivity"
    const val UGC_POST_DETAIL = "/discovery/PostDetailActivity"
    const val UGC_PLAYER = "/discovery/PlayerActivity"
    const val UGC_USER_CENTER = "/discovery/UgcUserCenterActivity"
    const val UGC_TOPIC_INDEX = "/discovery/TopicIndexActivity"
    const val UGC_TOPIC_MORE = "/discovery/TopicsMoreActivity"
    const val UGC_USER_AUTH_LISTENER = "/discovery/UserAuthListener"


    /**
     * 发现新增互动
     */
    const val DISCOVERY_ADD_INTERACTIVE = "/discovery/AddInteractiveActivity"

    /**
     * 发现详情
     */
    const val DISCOVERY_FEED_DETAIL = "/discovery/FeedDetailActivity"

    /**
     * 我的消息
     */
    const val DISCOVERY_MY_MESSAGE = "/discovery/MineMsgActivity"

    /**
     * 我的评论
     */
    const val DISCOVERY_MINE_COMMENT = "/discovery/MineCommentActivity"

    /**
     * 话题列表
     */
    const val DISCOVERY_TOPIC_LIST = "/discovery/TopicListActivity"

    /**
     * 资讯栏目
     */
    const val DISCOVERY_HEAD_LINE_COLUMN_ACTIVITY = "/discovery/HeadLineColumnActivity"

    /**
     * 活动列表
     */
    const val DISCOVERY_ACTIVITY_LIST = "/discovery/DiscoveryListActivity"

    /**
     * 活动详情
     */
    const val DISCOVERY_ACTIVITY_DETAIL = "/discovery/ActAttendDetailActivity"

    /**
     * 我的活动
     */
    const val DISCOVERY_MINE_ACTIVITY = "/discovery/MineActsActivity"
}
