/*
 * Carries an action string and an optional payload of type T as a generic event. The companion
 * object gathers the shared action names so they can be checked in one place. The constructors
 * create an event with no action, with an action only, or with an action and data. Both fields
 * stay mutable and nullable afterwards.
 */
package cn.welverex.lzm.connector.event

/**
 * 事件基类
 */
class BaseEvent<T> {

    /**
     * Leaves both action and data null.
     */
    constructor() {}

    companion object {
        //广播通知类型,每次需要添加广播请把值写在这里方便统一检查,业务模块的广播写在模块内部
        /** 刷新消息数量 */
        const val REQ_UN_READ_MSG: String = "req_un_read_msg"//请求未读消息的广播
        const val HAVE_MORE_MSG: String = "have_more_msg"
        const val GOODS_NUM_CHANGE: String = "goods_num_change"

        /**
         * Action values follow no single format (snake_case, camelCase, path-like), so they must
         * be matched exactly as written.
         */
        const val ACT_ACTIVITY_FINISH: String = "activityFinish"

        /** 评论刷新 */
        const val NEW_COMMENT_DELETE: String = "new_comment_delete"
        const val NEW_COMMENT_NOTIFY: String = "new_comment_notify"

        const val ACT_INDEX_SHOW_UGC_SQUARE: String = "index_show_ugc_square"
        const val ACT_INDEX_SHOW_DISCOVERY: String = "index_show_discovery"
        const val ACT_HOME_UNION: String = "homeUnion"//到基金首页联盟圈的广播

        const val ACT_GETUI: String = "getui"
        const val APP_UPDATE: String = "app/update"
        const val ACTION_DELETE_IMG: String = "user/viewPictureActionDeleteImg"//发送删除网络图片的广播
        const val ACT_PAY_ALI: String = "payAli"//支付宝支付相关
        const val ACT_PAY_WECHAT: String = "payWechat"
        const val ACT_EXPRESS_CANCEL: String = "expressCancel"//内部自取及上门服务取消或完成广播
        const val ACT_PROPERTY_ADD: String = "propertyAdd"//服务添加完成
        const val ACT_UI_ACT_TOPIC: String = "actUi_actTopic" //活动话题确认更换
        const val ACT_UI_ACT_TOPIC_NUM: String = "actUi_actTopicNum"
        const val ACT_BROWSER_LOAD_URL: String = "browserLoadUrl"//webview加载
        const val CLEAR_CART: String = "clear_cart"//清空购物车商品

    }

    /**
     * Null when the no-argument constructor was used.
     */
    var action: String? = null
    var data: T? = null

    constructor(action: String?) {
        this.action = action
    }

    /**
     * Data may be null even here, so readers must still check it.
     */
    constructor(action: String?, data: T?) {
        this.action = action
        this.data = data
    }
}
