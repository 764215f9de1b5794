/*
 * Gathers route path strings for the mall, goods, food ordering, coupon, cart, order and refund
 * screens, all under /ec/. Each value is a const val, so it is inlined into callers when they are
 * compiled. Changing a path therefore means rebuilding every module that uses it, not only this
 * one.
 */
package cn.welverex.lzm.common.route

/**
 * Most values end in a screen-like segment, but EC_INDEX is just /ec/index. The food and
 * evaluation constants use both Activity and Aty endings, so copy strings exactly when adding a
 * target.
 */
object EcPath {

    /**
     * 平台的商城页面
     */
    const val MALL_ACTIVITY = "/ec/MallActivity"

    /**
     * 电子商务模块首页
     */
    const val EC_INDEX = "/ec/index"

    /**
     * 商品详情
     */
    const val EC_GOODS_DETAIL_ACTIVITY = "/ec/GoodsDetailActivity"

    /**
     * 商品确认订单页
     */
    const val EC_GOODS_ORDER_ACTIVITY = "/ec/GoodsOrderActivity"

    /**
     * 商品店铺
     */
    const val EC_GOODS_SHOP_ACTIVITY = "/ec/GoodsShopActivity"

    /**
     * 点餐，商品列表页面
     */
    const val EC_FOOD_GOODS_LIST = "/ec/FoodGoodsActivity"

    /**
     * 点餐的主页面，对应的商品列表ACT
     */
    const val FOOD_ACTIVITY = "/ec/FoodActivity"

    /**
     * 点餐，商品列表的商家页
     */
    const val EC_FOOD_SHOP = "/ec/FoodShopActivity"

    /**
     * 点餐，商家列表页
     */
    const val EC_FOOD_SHOPS_LIST = "/ec/FoodShopsActivity"

    /**
     * 商品订单列表
     */
    const val EC_ORDER_LIST_ACTIVITY = "/ec/OrderListActivity"

    /**
     * 商品订单详情
     */
    const val ORDER_DETAIL_ACTIVITY = "/ec/OrderDetailActivity"

    /**
     * 动态加载我的，然后获取到对应的 点餐插件的订单详情
     */
    const val EC_TAKE_OUT_ORDER_DETAIL_ATY = "/ec/TakeOutOrderDetailAty"

    /**
     * 点餐 -- 评价
     */
    const val EC_EVALUATION_ACTIVITY = "/ec/EvaluationAty"

    /**
     * 点餐 -- 评价记录列表
     */
    const val EC_EVALUATION_LIST_ACTIVITY = "/ec/EvaluationListAty"

    /**
     * 商品评论
     */
    const val EC_FOOD_ADD_REMARK_ACTIVITY = "/ec/FoodAddRemarkActivity"

    /**
     * 商品详情页
     */
    const val EC_FOOD_DETAIL_ACTIVITY = "/ec/FoodDetailActivity"
    /**
     * 领取优惠券
     */
    const val GET_COUPON = "/ec/GetCouponActivity"
    /**
     * 我的优惠券
     */
    const val MY_COUPON = "/ec/MyCouponActivity"

    /*购物车*/
    const val SHOPPING_CART = "/ec/ShoppingCartActivity"
    /**
     * 退款申请
     */
    const val ORDER_REFUND_APPLY = "/ec/RefundApplyActivity"

    /**
     * 退款进度
     */
    const val ORDER_REFUND_PROGRESS = "/ec/RefundProgressActivity"
}
