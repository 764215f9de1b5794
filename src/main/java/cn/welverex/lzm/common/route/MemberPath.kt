/*
 * Lists route path strings for the member centre: the points mall, points exchange, treasure-draw
 * pages, points tasks and details, VIP benefits, and a member info service implementation. Every
 * value starts with /member/, including MINE_VIP_BENEFIT_RECEIVE despite its different name
 * prefix. The values are const val, so callers get a copied literal, and a changed path reaches a
 * caller only after that caller is recompiled.
 */
package cn.welverex.lzm.common.route

/**
 * The treasure-draw home page has both an activity and a fragment route, and MEMBER_INFO_SERVICE
 * points at a service implementation rather than a screen. Pick the constant whose target kind the
 * caller expects.
 */
object MemberPath {

    /**
     * 会员中心页面
     */
    const val MEMBER_CENTER = "/member/MemberCenterActivity"

    /**
     * 积分商城首页
     */
    const val MEMBER_INTEGRAL_MALL = "/member/IntegralMallActivity"

    /**
     * 积分商城商品详情页
     */
    const val MEMBER_INTEGRAL_GOODS_DETAIL = "/member/IntegralGoodsDetailActivity"

    /**
     * 积分兑换记录页
     */
    const val MEMBER_INTEGRAL_EXCHANGE_RECORD = "/member/ExChangeRecordActivity"

    /**
     * 积分夺宝首页
     */
    const val MEMBER_INDIANA_INDEX = "/member/IndianaIndexActivity"

    /**
     * 积分夺宝首页Fragemnt
     */
    const val MEMBER_INDIANA_INDEX_FRAGMENT = "/member/IndianaIndexFragment"

    /**
     * 积分夺宝投注详情页
     */
    const val MEMBER_INTEGRAL_TREASURE_BETTING = "/member/IntegralTreasureBettingActivity"

    /**
     * 积分夺宝结束页（成功）
     */
    const val MEMBER_INTEGRAL_TREASURE_BETTING_SUCCESS = "/member/IntegralTreasureBettingSuccessActivity"

    /**
     * 夺宝详情页
     */
    const val MEMBER_INTEGRAL_TREASURE_DETAILS = "/member/IntegralTreasureDetailsActivity"

    /**
     * 我的商品列表
     */
    const val MEMBER_MY_INDIANA = "/member/MyIndianaActivity"

    /**
     * 会员中心 获取积分
     */
    const val MEMBER_GET_INTEGRAL = "/member/GetIntegralAty"

    /**
     * 会员中心 体验积分任务
     */
    const val MEMBER_EXPERIENCE_INTEGRAL_TASK = "/member/ExperienceIntegralTaskActivity"

    /**
     * 会员中心 体验积分明细
     */
    const val MEMBER_EXPERIENCE_INTEGRAL_DETAIL = "/member/ExperienceIntegralDetailActivity"

    /**
     * 会员商品列表页
     */
    const val MEMBER_INTEGRAL_GOODS_LIST = "/member/IntegralGoodsListActivity"

    /**
     * 商品兑换页
     */
    const val MEMBER_INTEGRAL_GOODS_EXCHANGE = "/member/GoodsExchangeActivity"

    /**
     * 会员中心的 会员信息 实现
     */
    const val MEMBER_INFO_SERVICE = "/member/MemberInfoServiceImpl"

    /**
     * 会员权益
     */
    const val MEMBER_VIP_BENEFIT = "/member/VipBenefitActivity"

    /**
     * 会员权益 - 权益详情
     */
    const val MEMBER_VIP_BENEFIT_DETAIL = "/member/BenefitDetailActivity"

    /**
     * 会员中心 -- 会员权益领取记录
     */
    const val MEMBER_VIP_BENEFIT_RECEIVE_RECORD = "/member/BenefitReceiveRecordActivity"

    /**
     * 会员中心 -- 会员权益领取
     */
    const val MINE_VIP_BENEFIT_RECEIVE = "/member/BenefitReceiveActivity"
}
