/*
 * Sends in-app user actions to two analytics SDKs at once. Each reporting method passes the same
 * event id to MobclickAgent and also builds a MANCustomHitBuilder hit, which goes out through the
 * default tracker of the MAN service. The string constants are the event ids that callers pass in,
 * and the private DATA_ID and FROM keys name the parameters attached to them. The reporting
 * methods differ only in what they attach: nothing, a dataId value, a from source, a duration, or
 * a caller's map. The object holds no mutable state, and the three account methods hand off to
 * AliEventCollect.
 */
package cn.welverex.lzm.connector.util

import android.app.Activity
import android.content.Context
import com.alibaba.sdk.android.man.MANAnalytics
import com.alibaba.sdk.android.man.MANHitBuilders
import com.alibaba.sdk.android.man.MANService
import com.alibaba.sdk.android.man.MANServiceProvider
import com.umeng.analytics.MobclickAgent

/**
 * 说明：用户行为(阿里埋点、友盟埋点) - 数据统计
 *
 *
 * onAdEvent：广告点击事件行为记录参数
 */
object EventCollectUtil {
    private val TAG = EventCollectUtil::class.java.simpleName

    /**
     * dataId
     */
    private const val DATA_ID = "dataId"

    /**
     * 用户来源
     */
    private const val FROM = "from"

    /* 广告对象点击 */

    /**
     * 应用首页-幻灯片广告点击
     */
    const val AD_APP_INDEX = "app_index_slide_ad"

    /**
     * 美食首页-幻灯片广告点击
     */
    const val AD_FOOD_INDEX = "food_index_slide_ad"

    /**
     * 商城首页-幻灯片广告点击
     */
    const val AD_MALL_INDEX = "mall_index_slide_ad"

    /**
     * 通道首页-幻灯片广告点击
     */
    const val AD_ACCESS_INDEX = "access_index_ad"

    /* 发现 */

    /**
     * 发现-文章列表
     */
    const val DISCOVERY_INFO_LIST = "discovery_info_list"

    /**
     *发现-文章详情
     */
    const val DISCOVERY_INFO_DETAIL = "discovery_info_detail"

    /**
     *发现-活动列表
     */
    const val DISCOVERY_ACTIVITY_LIST = "discovery_activity_list"

    /**
     *发现-活动详情
     */
    const val DISCOVERY_ACTIVITY_DETAIL = "discovery_activity_detail"

    /* 商城 */

    /**
     * 商家入口
     */
    const val MALL_ENTRANCE = "mall_entrance"

    /**
     *商城-商品详情(进入详情)
     */
    const val MALL_GOODS_DETAIL = "mall_goods_detail"

    /**
     *商城-商品详情(加入购物车)
     */
    const val MALL_GOODS_ADD = "mall_goods_add_shop_cart"

    /**
     *商城-购物车
     */
    const val SHOPPING_CART = "shopping_cart"

    /**
     *下单
     */
    const val ORDER_MAKE = "product_make_order"

    /* 美食 */

    /**
     * 美食入口
     */
    const val FOOD_ENTRANCE = "food_entrance"

    /**
     *美食-购物车
     */
    const val FOOD_SHOPPING_CART = "food_shopping_cart"

    /**
     *美食-商品详情(加入购物车)
     */
    const val FOOD_GOODS_ADD = "food_goods_add_shop_cart"

    /**
     *商城-商品列表
     */
    const val MALL_GOODS_LIST = "mall_goods_list"
    /* 便利店 */

    /**
     * 便利店-购物车列表
     */
    const val SHOP_GOODS_LIST = "shop_goods_list"

    /**
     * 便利店-商品详情
     */
    const val SHOP_GOODS_DETAIL = "shop_goods_detail"

    /**
     * Like every constant here, this value is passed unchanged as eventId, so both MobclickAgent
     * and the MAN hit record this exact string; changing the value changes the id that both
     * trackers report.
     */
    const val SHOP_VIEW_TIME = "shop_view_time"
    /* 道闸 */

    /**
     * 停车入口
     */
    const val PARKING_ENTRANCE = "parking_entrance"

    /* 出入口二维码 */

    const val ACCESS_ENTRANCE = "access_entrance"

    /**
     * 扫一扫入口
     */
    const val SCAN_QR_CODE_ENTRANCE = "scan_qr_code_entrance"

    const val QRCODE_GENERATION_TIME = "qr_code_generation_time"

    const val QRCODE_REGENERATION_TIME = "qr_code_regeneration_time"
    /* 物业服务 */

    /**
     * 物业服务入口
     */
    const val PROPERTY_SERVICE = "property_service_entrance"
    /* 优惠券 */

    /**
     * 我的优惠券入口
     */
    const val MY_COUPONS = "my_coupons_entrance"
    /* 惠额通 */

    /**
     * 惠额通-大润发入口
     */
    const val JDG_ENTRANCE = "jdg_entrance"

    /**
     * 惠额通-E加油入口
     */
    const val EJIAYOU_ENTRANCE = "ejiayou_entrance"

    /**
     *惠额通-上网入口
     */
    const val SURFING_ENTRANCE = "surfing_entrance"

    /**
     * 惠额通-快递到家入口
     */
    const val EXPRESS_ENTRANCE = "express_entrance"

    const val MALL_NAV_BAR = "mall_nav_bar"

    /**
     * 美食首页内部网格转点位置
     */
    const val FOOD_INDEX_GROUP = "food_index_group"

    /**
     * 便利店首页内部网格转点位置
     */
    const val MALL_INDEX_GROUP = "mall_index_group"
    /* 通行证办理 */


    /**
     * 通行证办理入口
     */
    const val GOODS_PASS_ENTRANCE = "goods_pass_entrance"

    /**
     * 工作时段提示
     */
    const val GOODS_PASS_WORK_TIME_TIP = "goods_pass_work_time_tip"

    /**
     * 物品通行申请须知
     */
    const val GOODS_PASS_SHOW_NOTICE = "goods_pass_show_notice"

    /**
     * 查看图例
     */
    const val GOODS_PASS_VIEW_PHOTO = "goods_pass_view_photo"

    /**
     * 拍照/上传
     */
    const val GOODS_PASS_UPLOAD_PHOTO = "goods_pass_upload_photo"

    /**
     * 预览详情
     */
    const val GOODS_PASS_ADD_DETAILS = "goods_pass_add_details"

    /**
     * 预览详情-提交申请
     */
    const val GOODS_PASS_SUBMIT_APPLY = "goods_pass_submit_apply"

    /**
     * 申请记录
     */
    const val GOODS_PASS_APPLICATION_RECORDS = "goods_pass_application_records"

    /**
     * 删除明细
     */
    const val GOODS_PASS_DELETE_DETAILS = "goods_pass_delete_details"

    /**
     * 申请额度不足/续费
     */
    const val GOODS_PASS_APPLICATION_EXPIRED = "goods_pass_application_expired"

    /**
     * 详情页
     */
    const val GOODS_PASS_APPLICATION_DETAILS = "goods_pass_application_details"

    /**
     * 修改
     */
    const val GOODS_PASS_APPLICATION_REEDIT = "goods_pass_application_reedit"

    /**
     * 送审
     */
    const val GOODS_PASS_APPROVE = "goods_pass_approve"

    /**
     * 弹窗确定按钮
     */
    const val GOODS_PASS_APPROVE_CONFIRM = "goods_pass_approve_confirm"

    /**
     * 拒绝
     */
    const val GOODS_PASS_REFUSE = "goods_pass_refuse"

    /**
     * 弹窗确定按钮
     */
    const val GOODS_PASS_REFUSE_CONFIRM = "goods_pass_refuse_confirm"
    /* 押金支付-租赁*/

    /**
     *租赁服务-首页入口
     */
    const val RENT_SERVICE_INDEX = "rent_service_index"

    /**
     *商品详情页
     */
    const val RENT_GOODS_DETAILS = "rent_goods_details"

    /**
     *确定按钮
     */
    const val RENT_GOODS_CONFIRM = "rent_goods_confirm"

    /**
     *订单列表
     */
    const val RENT_RECORDS_LIST = "rent_records_list"

    /**
     *订单详情页
     */
    const val RENT_RECORDS_DETAILS = "rent_records_details"
    /* 行政服务*/

    /**
     * 行政服务入口
     */
    const val ADMINISTRATION_SERVICE_ENTRANCE = "administration_service_entrance"

    /**
     * 会议室入口
     */
    const val MEETING_ROOM_ENTRANCE = "meeting_room_entrance"

    /**
     * 维保|设备报修
     */
    const val B_SERVICE_LIST = "b_service_list"

    /* 积分商城 */

    /**
     * 积分-首页入口
     */
    const val INDEX_POINTS_STORE_ENTRANCE = "index_points_store_entrance"

    /**
     * 积分商城进入路径
     */
    const val POINTS_STORE_CATEGORY_POSITION = "points_store_category_position"

    /**
     * 分组路径
     */
    const val POINTS_STORE_CATEGORY_GROUP = "points_store_category_group"

    /**
     * 推荐位商品横滑区域
     */
    const val POINTS_STORE_RECOMMEND_POSITION = "points_store_recommend_position"

    /**
     * 兑换商品
     */
    const val POINTS_GOODS_EXCHANGE = "points_goods_exchange"

    /**
     * 进入兑换商品详情页
     */
    const val POINTS_GOODS_DETAIL = "points_goods_detail"

    /**
     * 个人中心---积分
     */
    const val USER_POINTS_STORE_ENTRANCE = "user_points_store_entrance"

    /**
     * 积分签到
     */
    const val POINTS_STORE_POINTS_SIGN = "points_store_points_sign"

    /**
     * 获取更多积分
     */
    const val POINTS_STORE_GET_POINTS = "points_store_get_points"

    const val POINTS_STORE_VIEW_TIME = "points_store_view_time"

    /* 会员中心 */

    const val CN_MEMBER_INDEX_ENTRANCE = "cn_member_index_entrance"

    const val MEMBER_CENTER = "member_center"

    const val MEMBER_CENTER_LEVEL = "member_center_level"

    const val MEMBER_CENTER_RIGHTS = "member_center_rights"

    const val MEMBER_CENTER_VIEW_TIME = "member_center_view_time"

    const val MEMBER_POINTS_STORE_ENTRANCE = "member_points_store_entrance"

    const val MEMBER_RIGHTS_VIEW_TIME = "member_rights_view_time"

    const val MEMBER_TASK_RULES_CLICK = "member_task_rules_click"

    /* 夺宝 */

    const val INDIANA_BET_CLICK = "indiana_bet_click"

    const val INDIANA_BET_SUBMIT_CLICK = "indiana_bet_submit_click"

    const val INDIANA_CLICK = "indiana_click"

    const val INDIANA_HAS_END_CLICK = "indiana_has_end_click"

    const val INDIANA_INDEX_VIEW_TIME = "indiana_index_view_time"

    const val INDIANA_MORE_CLICK = "indiana_more_click"

    const val INDIANA_WAIT_FOR_END_CLICK = "indiana_wait_for_end_click"

    const val INDIANA_WAIT_FOR_START_CLICK = "indiana_wait_for_start_click"

    /* 订单评价 */

    const val ORDER_EVALUATION_LIST_PAGE = "order_evaluation_list_page"

    const val ORDER_EVALUATION_LIST_TAGS_CLICK = "order_evaluation_list_tags_click"

    const val ORDER_EVALUATION_PAGE = "order_evaluation_page"

    const val ORDER_WAIT_EVALUATION_CLICK = "order_wait_evaluation_click"

    /* UGC */

    const val UGC_ENTER_USER_CENTER_PAGE = "ugc_enter_user_center_page"

    const val UGC_GO_TO_AUTH_BEFORE_PUBLISH = "ugc_go_to_auth_before_publish"

    const val UGC_TOPIC_PAGE = "ugc_topic_page"

    /* 认证 */

    const val ADDRESS_BOOK_FUNTION = "address_book_funtion"

    const val COMPANY_VERIFICATION_FUNTION = "company_verification_funtion"

    const val ID_CARD_VERIFICATION_FUNTION = "id_card_verification_funtion"

    /* 其他 */

    const val APP_START_TIME = "app_start_time"

    const val PRODUCT_DETAIL_TIME = "product_detail_time"
    /* 深度学习*/

    /**
     *推送消息已读
     */
    const val PUSH_MESSAGE_LOOKOVER = "push_message_lookover"

    const val PUSH_MESSAGE_RECEIVE = "push_message_receive"


    /**
     * Reports an ad click with its numeric id. paramsId is turned into decimal text (42 becomes
     * "42") and attached under the dataId key, first in a map for MobclickAgent, then as a
     * property on the MAN hit. The output matches the Int overload of onEventValue.
     */
    fun onAdEvent(context: Context?, eventId: String?, paramsId: Int) {
        // A new map is made on every call, so parameters from one event never carry over into the
        // next.
        val map:MutableMap<String,String> =  HashMap()
        map[DATA_ID] = paramsId.toString() + ""
        MobclickAgent.onEvent(context, eventId, map)
        val builder = MANHitBuilders.MANCustomHitBuilder(eventId)
        builder.setProperty(DATA_ID, paramsId.toString() + "")
        // The MAN service is looked up on each call and not cached in this object, so every send
        // uses whatever the provider returns at that moment.
        val manService: MANService = MANServiceProvider.getService()
        val manAnalytics: MANAnalytics = manService.manAnalytics
        // Every reporting method ends with this same lookup of service, analytics and
        // defaultTracker, followed by a single send of the built hit.
        manAnalytics.defaultTracker.send(builder.build())
    }

    /**
     * Plain count event with no parameters, so both trackers see only eventId; it sends the same
     * thing as the two-argument onClick overloads.
     */
    fun onEventCount(context: Context?, eventId: String?) {
        MobclickAgent.onEvent(context, eventId)
        val builder = MANHitBuilders.MANCustomHitBuilder(eventId)
        val manService: MANService = MANServiceProvider.getService()
        val manAnalytics: MANAnalytics = manService.manAnalytics
        manAnalytics.defaultTracker.send(builder.build())
    }

    /**
     * Same payload as onAdEvent: the Int value goes to both trackers as decimal text under dataId.
     */
    fun onEventValue(context: Context?, eventId: String?, value: Int) {
        val map:MutableMap<String,String> =  HashMap()
        map[DATA_ID] = value.toString() + ""
        MobclickAgent.onEvent(context, eventId, map)
        val builder = MANHitBuilders.MANCustomHitBuilder(eventId)
        builder.setProperty(DATA_ID, value.toString() + "")
        val manService: MANService = MANServiceProvider.getService()
        val manAnalytics: MANAnalytics = manService.manAnalytics
        manAnalytics.defaultTracker.send(builder.build())
    }

    /**
     * String variant: value is attached exactly as given, with no conversion, so the caller
     * controls its format.
     */
    fun onEventValue(context: Context?, eventId: String?, value: String) {
        val map:MutableMap<String,String> =  HashMap()
        map[DATA_ID] = value
        MobclickAgent.onEvent(context, eventId, map)
        val builder = MANHitBuilders.MANCustomHitBuilder(eventId)
        builder.setProperty(DATA_ID, value)
        val manService: MANService = MANServiceProvider.getService()
        val manAnalytics: MANAnalytics = manService.manAnalytics
        manAnalytics.defaultTracker.send(builder.build())
    }

    /**
     * 耗时事件统计
     *
     * @param context 上下文
     * @param eventId 事件id
     * @param time 耗时
     */
    fun onEventTime(context: Context?, eventId: String?, time: Long) {
        // MobclickAgent takes the duration as an Int, so time is converted with toInt(). The map
        // is empty, so no dataId goes with this event.
        MobclickAgent.onEventValue(context, eventId, HashMap(), time.toInt())
        val builder = MANHitBuilders.MANCustomHitBuilder(eventId)
        // The MAN hit keeps the full Long duration and carries no dataId property.
        builder.setDurationOnEvent(time)
        val manService: MANService = MANServiceProvider.getService()
        val manAnalytics: MANAnalytics = manService.manAnalytics
        manAnalytics.defaultTracker.send(builder.build())
    }

    /**
     * 同时带耗时统计和业务参数统计
     */
    fun onEventValueTime(context: Context?, eventId: String?, value: Int, time: Long) {
        // Combines onEventValue and onEventTime. For example, value 7 and time 1500 send dataId
        // "7" together with a duration of 1500 to both trackers.
        val map:MutableMap<String,String> =  HashMap()
        map[DATA_ID] = value.toString() + ""
        MobclickAgent.onEventValue(context, eventId, map, time.toInt())
        val builder = MANHitBuilders.MANCustomHitBuilder(eventId)
        builder.setProperty(DATA_ID, value.toString() + "")
        // The property and the duration are set on the same hit, so a single event carries both.
        builder.setDurationOnEvent(time)
        val manService: MANService = MANServiceProvider.getService()
        val manAnalytics: MANAnalytics = manService.manAnalytics
        manAnalytics.defaultTracker.send(builder.build())
    }

    /**
     * 用户来源统计事件
     *
     * @param context 上下文
     * @param eventId 事件id
     * @param value 自定义的计算ID
     * @param from 用户来源
     */
    fun onEventValueFrom(context: Context?, eventId: String?, value: Int, from: String) {
        // Two parameters go to both trackers in parallel: value under dataId and from under the
        // FROM key. For example, value 3 and from "push" give {dataId: "3", from: "push"}.
        val map:MutableMap<String,String> =  HashMap()
        map[DATA_ID] = value.toString() + ""
        map[FROM] = from
        MobclickAgent.onEvent(context, eventId, map)
        val builder = MANHitBuilders.MANCustomHitBuilder(eventId)
        builder.setProperty(DATA_ID, value.toString() + "")
        builder.setProperty(FROM, from)
        val manService: MANService = MANServiceProvider.getService()
        val manAnalytics: MANAnalytics = manService.manAnalytics
        manAnalytics.defaultTracker.send(builder.build())
    }

    /**
     * 页面中View点击统计
     *
     * @param context 上下文
     * @param eventId 事件id
     * @param paramsId 自定义的计算ID
     */
    fun onViewClick(context: Context?, eventId: String?, paramsId: Int) {
        val map:MutableMap<String,String> =  HashMap()
        // Unlike the other methods, the id goes under the literal key "bannerView" instead of
        // dataId, in both the map and the MAN property, so a report grouped by dataId will not
        // include these events.
        map["bannerView"] = paramsId.toString() + ""
        MobclickAgent.onEvent(context, eventId, map)
        val builder = MANHitBuilders.MANCustomHitBuilder(eventId)
        builder.setProperty("bannerView", paramsId.toString() + "")
        val manService: MANService = MANServiceProvider.getService()
        val manAnalytics: MANAnalytics = manService.manAnalytics
        manAnalytics.defaultTracker.send(builder.build())
    }

    /**
     * 页面中点击统计
     *
     * @param context 上下文
     * @param eventId 事件id
     * @param paramsId 自定义的计算ID
     */
    fun onClick(context: Activity?, eventId: String?, paramsId: String?) {
        // Here MobclickAgent receives paramsId through its String overload rather than a map,
        // while MAN receives it as the dataId property, so the two trackers store it in different
        // shapes.
        MobclickAgent.onEvent(context, eventId, paramsId)
        val builder = MANHitBuilders.MANCustomHitBuilder(eventId)
        // Kotlin's toString on a null reference returns "null", so a null paramsId reaches MAN as
        // that four-letter text.
        builder.setProperty(DATA_ID, paramsId.toString())
        val manService: MANService = MANServiceProvider.getService()
        val manAnalytics: MANAnalytics = manService.manAnalytics
        manAnalytics.defaultTracker.send(builder.build())
    }

    /**
     * 页面中点击统计
     *
     * @param context 上下文
     * @param eventId 事件id
     */
    fun onClick(context: Activity?, eventId: String?) {
        // Activity is a Context, so this overload sends the same thing as the Context version
        // below.
        MobclickAgent.onEvent(context, eventId)
        val builder = MANHitBuilders.MANCustomHitBuilder(eventId)
        val manService: MANService = MANServiceProvider.getService()
        val manAnalytics: MANAnalytics = manService.manAnalytics
        manAnalytics.defaultTracker.send(builder.build())
    }

    /**
     * Context overload that sends the same thing as onEventCount: the event id alone, to both
     * trackers.
     */
    fun onClick(context: Context?, eventId: String?) {
        MobclickAgent.onEvent(context, eventId)
        val builder = MANHitBuilders.MANCustomHitBuilder(eventId)
        val manService: MANService = MANServiceProvider.getService()
        val manAnalytics: MANAnalytics = manService.manAnalytics
        manAnalytics.defaultTracker.send(builder.build())
    }

    /**
     * 页面中点击统计
     *
     * @param context 上下文
     * @param eventId 事件id
     * @param params 自定义参数
     */
    fun onClick(context: Activity?, eventId: String?, params: Map<String, String>?) {
        // The caller's map goes to MobclickAgent as it is, even when it is null.
        MobclickAgent.onEvent(context, eventId, params)
        val builder = MANHitBuilders.MANCustomHitBuilder(eventId)
        // For MAN, each entry becomes its own property. A null map gives a hit with no properties,
        // and map keys are unique, so no property is set twice.
        if (params != null) {
            for ((key, value) in params) {
                builder.setProperty(key, value)
            }
        }
        val manService: MANService = MANServiceProvider.getService()
        val manAnalytics: MANAnalytics = manService.manAnalytics
        manAnalytics.defaultTracker.send(builder.build())
    }

    /**
     * 在用户成功注册后调用
     *
     * @param usernick 用户昵称
     */
    fun userRegister(usernick: String) {
        // Hands off entirely to AliEventCollect. Unlike the event methods above, nothing is sent
        // through MobclickAgent here.
        AliEventCollect.userRegister(usernick)
    }

    /**
     * 在用户登录成功后调用
     *
     * @param usernick 用户昵称
     * @param userId 用户id
     */
    fun login(usernick: String, userId: String) {
        // Passes the nickname and the user id through unchanged, in that order.
        AliEventCollect.login(usernick, userId)
    }

    /**
     * 在用户退出登录后调用
     */
    fun logout() {
        // Takes no arguments and, like login, goes only through AliEventCollect.
        AliEventCollect.logout()
    }

}
