/*
 * Declares the Retrofit endpoints that EventPointModelUtil calls. A POST takes a prebuilt request
 * body for event-point reports, and a GET fetches the integral rule for one rule type. The
 * companion object holds the relative paths and the numeric event types passed as ruleType. It
 * also holds the RULE_TYPE key, which serves both as a map key in the report body and as the query
 * parameter name.
 */
package cn.welverex.lzm.connector.util

import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.entity.IntegralToastEntity
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit generates the implementation from these annotations; each method only returns a Call,
 * which sends nothing until it is executed or enqueued.
 */
interface EventPointService {
    /**
     * The event codes are plain Int constants, so callers can pass any Int as ruleType, not only
     * these.
     */
    companion object {
        /**
         * 事件点上报
         */
        const val EVENT_POINT_REPORT = "business/v1/point/event/dataReporting"
        // 事件点type
        /**
         * 停车临停缴费
         */
        const val PARKING_TEMPORARY = 3019

        /**
         * 停车包月开通
         */
        const val PARKING_VIP = 3020

        /**
         * 资讯详情分享成功
         */
        const val NEWS_SHARE = 3012

        /**
         * 电商商品支付
         */
        const val EC_PAY_FOR = 3049

        /**
         * 活动振兴分享成功
         */
        const val ACTIVITY_SHARE = 3017

        /**
         * 物流支付成功
         */
        const val EXPRESS_PAY_FOR = 3024

        /**
         * 开通门禁卡
         */
        const val OPEN_ENTRANCE_CONTROL = 3038

        /**
         * 开启消息推送
         */
        const val OPEN_MSG_PUSH = 3039

        /**
         * 商品详情
         */
        const val GOODS_DETAIL = 3047

        /**
         * 购物
         */
        const val SHOPPING = 3048

        /**
         * 商户详情
         */
        const val SHOP_DETAIL = 3046
        /**
         * 关闭消息推送
         */
        const val CLOSE_MSG_PUSH = 3045

        /**
         * 商户详情分享
         */
        const val SHOP_DETAIL_SHARE = 3050
        // 商品详情分享
        const val GOODS_DETAIL_SHARE = 3052

        /**
         * 取消下单
         */
        const val CANCEL_SHOPPING= 3054


        /**
         * 取消首次下单
         */
        const val CANCEL_FIRST_SHOPPING= 3055

        /**
         * 租赁商品提交订单
         */
        const val RENT_GOODS = 3065
        /**
         * 积分规则接口
         */
        const val VIP_INTEGRAL_RULE = "business/v1/ops/integral/rules/rule"

        /**
         * 请求参数用key
         */
        const val RULE_TYPE = "ruleType"
    }

    /**
     * 事件点上报
     * @param [body] 请求体
     */
    @POST(EVENT_POINT_REPORT)
    fun eventPointReport(@Body body: RequestBody): Call<NetResp<Map<String, Any>>>
    /**
     * 积分规则接口
     * @param [ruleType] 积分类型
     */
    @GET(VIP_INTEGRAL_RULE)
    fun integralRule(@Query(RULE_TYPE)ruleType:Int): Call<NetResp<IntegralToastEntity>>
}
