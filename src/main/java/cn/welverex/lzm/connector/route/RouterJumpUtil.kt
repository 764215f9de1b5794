/*
 * Turns navigation requests from home banners, menu items and share links into page jumps. Each
 * source uses its own type codes, and the integer jump codes declared here are what they map to.
 * onBannerJump, onMenuItemJump and onShareJump/onShareJumpInner each fill a fresh JumpEntity and
 * all end in onJump. onJump is the single switch that picks a route path through ARouterUtil, a
 * web page, a WeChat mini-program launch, a system settings screen or the feature service. The
 * only shared state is the lazily resolved featureConfigService, created on the first jump that
 * needs it. Event counting through EventCollectUtil happens inside the same branches as the
 * navigation it belongs to.
 */
package cn.welverex.lzm.connector.route

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.data.bean.BannerInfoEntity
import cn.welverex.lzm.common.data.bean.WebParam
import cn.welverex.lzm.common.data.bean.WebRightBtnAction
import cn.welverex.lzm.common.data.entity.JumpEntity
import cn.welverex.lzm.common.net.UrlManager
import cn.welverex.lzm.common.pay.wx.WeiXinPay
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.AppUtils
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.connector.ConnectorVm
import cn.welverex.lzm.connector.HostHelper
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.feat.FeatureConfigService
import cn.welverex.lzm.connector.menu.bean.MenuItem
import cn.welverex.lzm.connector.util.EventCollectUtil

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavigationCallback
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram

import java.net.URLEncoder

/**
 * Holds no state except the lazy service, so every caller shares one table of jump codes. Kotlin's
 * when in onJump takes the first matching branch, so each code value must stay unique across all
 * groups. Otherwise a later branch would silently never run.
 */
object RouterJumpUtil {

    /**
     * Code 0 means no destination, and onJump only raises a debug toast for it. onBannerJump turns
     * unlisted banner types below 1000 into it. Share links whose type is missing or unparsable
     * also reach it, because they parse to 0 and are forwarded unchanged.
     */
    const val JUMP_TYPE_EMPTY = 0

    //------------------------------外部------------------------------

    /**
     * H5页面
     */
    const val H5 = 1001

    /**
     * 京东购
     */
    const val JD_GOU = 1002

    /**
     * 借游
     */
    const val JIE_YOU = 1003

    /**
     * 微信小程序
     */
    const val WX_MINI_PROGRAM = 1004


    /**
     * 门禁
     */
    const val ENTRANCE_GUARD_ENTR = 1101

    //-----------------------------停车缴费------------------------------

    /**
     * 停车缴费
     */
    const val PARKING_PAY_ENTR = 1201

    /**
     * 停车缴费记录列表
     */
    const val PARKING_PAY_LIST = 1202

    /**
     * 停车缴费详情
     */
    const val PARKING_PAY_DETAIL = 1203

    //-----------------------------会议室预定------------------------------

    /**
     * 会议室预定入口
     */
    const val MEETING_ROOM_ENTR = 1301

    /**
     * 会议室预定列表
     */
    const val MEETING_ROOM_RECORD = 1302

    /**
     * 会议室预定详情
     */
    const val MEETING_ROOM_DETAIL = 1303

    /**
     * 会议室预定成功记录详情
     */
    const val MEETING_ROOM_RECORD_DETAIL = 1304

    //-----------------------------快递配送------------------------------
    /**
     * 快递配送入口
     */
    const val EXPRESS_DELIVERY_ENTR = 1401

    /**
     * 发快递
     */
    const val EXPRESS_DELIVERY_SEND = 1402

    /**
     * 查快递
     */
    const val EXPRESS_DELIVERY_SEND_TRACK = 1403

    /**
     * 快递详情
     */
    const val EXPRESS_DELIVERY_SEND_TRACK_DETAIL = 1404

    //-----------------------------咨询建议------------------------------

    /**
     * 物业报修入口
     */
    const val PROPERTY_REPAIR_ENTR = 1501

    /**
     * 咨询建议入口
     */
    const val CONSULTATIVE_ENTR = 1502

    /**
     * 咨询建议提议
     */
    const val SUGGESTIONS_ENTR = 1503

    //-----------------------------物业服务------------------------------

    /**
     * 物业服务菜单入口
     */
    const val PROPERTY_SERVICE_HOME = 1504

    /**
     * 物业服务详情
     */
    const val PROPERTY_SERVICE_DETAIL = 1505

    //-----------------------------社区服务------------------------------

    /**
     * 社区服务菜单入口(对应物业服务菜单定义的城市政务服务)
     */
    const val SIGE_PROPERTY_SERVICE_HOME = 1506

    /**
     * 社区服务详情(对应物业服务菜单定义的城市政务功能模块,可配置物业功能)
     */
    const val SIGE_PROPERTY_SERVICE_FROM = 1507

    /**
     * 物业服务记录
     */
    const val PROPERTY_SERVICE_RECORD = 1508

    /**
     * 可租用的设备列表
     */
    const val RENT_GOODS_LIST = 1510

    /**
     * 租赁记录列表
     */
    const val RENT_RECORD_LIST = 1511

    /**
     * 租赁记录详情
     */
    const val RENT_RECORD_DETAIL = 1512

    //--------------------------发布申请----------------------------//

    /**
     * 发布申请
     */
    const val RELEASE_APPLY = 1515

    /**
     * 发布申请记录
     */
    const val RELEASE_APPLY_RECORD_LIST = 1516

    /**
     * 发布申请记录详情
     */
    const val RELEASE_APPLY_RECORD_DETAIL = 1517
    /**
     * 产品发布审批
     */
    const val RELEASE_PROPERTY_CHECK = 1518

    //-----------------------------平台服务------------------------------

    /**
     * 平台服务列表
     */
    const val PLATFORM_SERVICE_LIST = 1601

    /**
     * 平台服务详情
     */
    const val PLATFORM_SERVICE_DETAIL = 1602

    /**
     * 物业集团
     */
    const val PLATFORM_PROPERTY_GROUP = 1603

    /**
     * 平台资讯列表
     */
    const val PLATFORM_NEWS_LIST = 1611

    /**
     * 平台资讯详情
     */
    const val PLATFORM_NEWS_DETAIL = 1612
    /**
     * tab切换跳转
     */
    const val PLATFORM_SERVICE_NEWS_TAB = 1621

    //-----------------------------批发/零售------------------------------

    /**
     * 微超码
     */
    const val MALL_WC_CODE = 1631

    /**
     * Although it sits among other groups, this code opens the update reminder page. onJump's else
     * branch opens that same page for any code without its own branch.
     */
    const val APP_UPDATE_TIP = 2002


    //-----------------------------美食------------------------------

    /**
     * 美食店铺详情
     */
    const val FOOD_SHOP_DETAIL = 1711

    /**
     * 美食商品详情
     */
    const val FOOD_GOODS_DETAIL = 1712

    /**
     * 美食首页
     */
    const val FOOD_HOME = 1713

    //-----------------------------商场超市------------------------------

    /**
     * 商场超市店铺详情
     */
    const val MALL_SHOP_DETAIL = 1721

    /**
     * 批发零售商品详情
     */
    const val MALL_GOODS_DETAIL = 1722

    /**
     * 商场超市首页
     */
    const val MALL_HOME = 1723

    //-----------------------------优惠------------------------------

    /**
     * 领券中心
     */
    const val COUPON_CENTER = 1731

    /**
     * 我的优惠券
     */
    const val MY_COUPON = 1732

    //-----------------------------订单------------------------------

    /**
     * 我的订单
     */
    const val MY_ORDER = 1761

    /**
     * 订单详情
     */
    const val ORDER_DETAIL = 1762

    /**
     * 订单退款申请
     */
    const val ORDER_REFUND_APPLY = 1763

    /**
     * 订单退款进度
     */
    const val ORDER_REFUND_PROGRESS = 1764

    /**
     * 外卖订单详情
     */
    const val ORDER_TAKE_OUT = 1765

    /**
     * 快递订单详情
     * 原始物流信息页面
     */
    const val EXPRESS_ORDER_INFO = 10000

    /**
     * 订单评价
     */
    const val ORDER_EVALUATION = 1775

    //-----------------------------发现------------------------------

    /**
     * 发现首页
     */
    const val DISCOVERY_HOME = 1800

    /**
     * 新闻详情
     */
    const val NEWS_DETAIL = 1801

    /**
     * 新闻列表
     */
    const val NEWS_LIST = 1802

    /**
     * 活动详情
     */
    const val ACTIVITY_DETAIL = 1901

    /**
     * 活动报名详情
     */
    const val ACTIVITY_INTERACTIVE_DETAIL = 1911

    /**
     * 活动列表
     */
    const val ACTIVITY_LIST = 1902

    /**
     * 我的活动入口
     */
    const val MY_ACTIVITY = 1903

    /**
     * 我的活动报名详情
     */
    const val ACTIVITY_APPLY_DETAIL = 1921

    //-----------------------------通知------------------------------

    /**
     * 公告标题列表
     */
    const val ANNOUNCE_TITLE_LIST = 2101

    /**
     * 公告列表
     */
    const val ANNOUNCE_LIST = 2102

    /**
     * 公告详情
     */
    const val ANNOUNCE_DETAIL = 2103

    //-----------------------------上网------------------------------
    /**
     * Wifi上网首页
     */
    const val WIFI_HOME = 2001

    //-----------------------------我的------------------------------
    /**
     * 我的首页
     */
    const val MY_HOME = 2010

    /**
     * 我的信息
     */
    const val MY_INFO = 2011

    /**
     * 公司认证
     */
    const val COMPANY_CERTIFICATION = 2012

    /**
     * 身份认证
     */
    const val IDENTITY_CERTIFICATION = 2013

    /**
     * 人脸认证
     */
    const val FACE_RECORD = 2014
    /*人脸认证*/
    const val FACE_RECORD_NEW = 2022
    /**
     * 我的评价
     */
    const val MY_COMMENT = 2015

    /**
     * 通讯录
     */
    const val CONTACT_ENTR = 2016

    /**
     * 问题反馈
     */
    const val FEED_BACK = 2017

    /**
     * 我的消息
     */
    const val MY_MSG = 2018

    /**
     * 我的意见反馈
     */
    const val FEED_BACK_RECORD = 2019

    /**
     * 设置入口
     */
    const val SETTING_ENTR = 2020

    /**
     * 推送通知设置
     */
    const val PUSH_NOTIFY_SETTING = 2021

    /**
     * 会员中心
     */
    const val VIP_CENTER = 2401

    /**
     * 会员等级说明
     */

    const val VIP_LEVEL_RULER = 2402

    /**
     * 积分任务
     */
    const val INTEGRAL_TASK = 2411

    /**
     * 积分明细
     */
    const val INTEGRAL_DETAIL = 2412
    /**
     * 积分规则
     */

    const val INTEGRAL_RULER = 2413
    /**
     * 获取积分
     */
    const val MEMBER_GET_INTEGRAL = 2414
    /**
     * 体验值任务说明
     */
    const val EXPERIENCE_TASK = 2421
    /**
     * 体验值明细
     */
    const val EXPERIENCE_DETAIL = 2422

    /**
     * 个人消息
     */
    const val MSG_HOME = 2150
    /**
     * These three codes share one branch in onJump and differ only in the msgKinds extra they
     * send.
     */
    const val MSG_SYSTEM_LIST = 2151
    const val MSG_EC_LIST = 2152
    const val MSG_ACTIVITY_LIST = 2153


    /**
     * 企业联盟列表
     */
    const val COMPANY_UNION_LIST = 2201

    /**
     * 企业风采列表
     */
    const val COMPANY_STYLE_LIST = 2202

    /**
     * 访客邀请
     */
    const val VISITOR_INVITE = 2301

    /**
     * 表单
     */
    const val TS_FORM = 2901

    /**
     * 闪电玩
     */
    const val SDW_PAGE = 3007

    /**
     * 积分商品列表
     */
    const val INTEGRAL_GOODS_LIST = 2501

    /**
     * 积分商城首页
     */
    const val INTEGRAL_MALL = 2502

    /**
     * 积分商品详情
     */
    const val INTEGRAL_GOODS_DETAIL = 2503

    /**
     * 积分兑换记录列表
     */
    const val INTEGRAL_EXCHANGE_LIST = 2504

    /**
     * 我的积分夺宝
     */
    const val MY_INDIANA = 2512

    /**
     * 积分夺宝首页
     */
    const val INDIANA_INDEX = 2511

    /**
     * 积分夺宝详情
     */
    const val INDIANA_DETAIL = 2513

    /**
     * 会员权益详情
     */
    const val BENEFIT_GOODS_DETAIL = 2601
    /**
     * 外设设备
     */
    const val PERIPHERAL_SERVICE_TAB = 2701
    /**
     * onJump passes the entity id to this page as the service_id extra.
     */
    const val PERIPHERAL_SERVICE_DETAIL = 2702

    /*-------------------------------头条/社区-----------------------------*/
    /**
     * ugc主页面
     */
    const val UGC_INDEX = 2801
    /**
     * ugc专题主页
     */
    const val UGC_TOPIC_INDEX = 2802
    /**
     * ugc文章详情
     */
    const val UGC_FLOW_DETAIL = 2803
    /**
     * ugc栏目详情
     */
    const val UGC_COLUMN_DETAIL = 2804
    /**
     * Resolved on first access, so jumps that never reach the repair, consultation or suggestion
     * codes never look up the host. The path lookup must return a HostHelper; any other result,
     * including none, throws IllegalStateException inside the initializer. Kotlin's lazy does not
     * store a thrown exception, so the next access tries the lookup again.
     */
    private val featureConfigService: FeatureConfigService by lazy {
        val service = ARouterUtil.navigation("/host/IndexMenuViewHolderFactory")

        val hostHelper = service as? HostHelper
            ?: throw IllegalStateException("没有找到${HostHelper::class.java.simpleName}的实现类")
        hostHelper.featureConfigService()
    }

    /**
     * 首页轮播图
     */
    fun onBannerJump(context: Context?, info: BannerInfoEntity?) {
        // A null context or banner ends the call at once; nothing is navigated or counted.
        if (context == null || info == null) return
        val jumpEntity = JumpEntity()
        // Banner types 1 to 13 use a numbering of their own and are translated here. Larger values
        // mostly already equal jump codes and are passed through. For example, jumpType 5 with
        // jumpId 88 becomes MALL_GOODS_DETAIL with id 88.
        when (info.jumpType) {
            // Type 1 is the only small banner code that carries a URL and title, both read by
            // onJump's H5 branch.
            1 -> {
                jumpEntity.jumpCode = H5
                jumpEntity.title = info.title
                jumpEntity.url = info.infoUrl
            }
            2 -> {
                //美食业态详情
                jumpEntity.jumpCode = FOOD_SHOP_DETAIL
                jumpEntity.id = info.jumpId
            }
            3 -> {
                //美食商品详情  注：商品ID
                jumpEntity.jumpCode = FOOD_GOODS_DETAIL
                jumpEntity.id = info.jumpId
            }
            4 -> {
                //商场超市店铺详情
                jumpEntity.jumpCode = MALL_SHOP_DETAIL
                jumpEntity.id = info.jumpId
            }
            5 -> {
                //商城、批发零售商品详情 ； jumpId：商品ID
                jumpEntity.jumpCode = MALL_GOODS_DETAIL
                jumpEntity.id = info.jumpId
            }
            6 -> {
                //新闻详情
                jumpEntity.jumpCode = NEWS_DETAIL
                jumpEntity.id = info.jumpId
            }
            // Types 7 and 8 end on the same activity detail page, with jumpId used as the activity
            // id.
            7, 8 -> {
                //自定义服务 或 活动 ； jumpId：活动ID
                jumpEntity.jumpCode = ACTIVITY_DETAIL
                jumpEntity.id = info.jumpId
            }
            // Types 9, 11 and 13 open entry pages and carry no id. Type 10 has no branch here, so
            // it reaches else and, being below 1000, becomes JUMP_TYPE_EMPTY.
            9 -> {
                //停车缴费
                jumpEntity.jumpCode = PARKING_PAY_ENTR
            }
            11 -> {
                //快递配送首页
                jumpEntity.jumpCode = EXPRESS_DELIVERY_ENTR
            }

            // Type 12 sends jumpId on to onJump, where it becomes the orderId extra of the express
            // order page.
            12 -> {
                //快递订单详情
                jumpEntity.jumpCode = EXPRESS_DELIVERY_SEND_TRACK_DETAIL
                jumpEntity.id = info.jumpId
            }
            13 -> {
                //领券中心
                jumpEntity.jumpCode = COUPON_CENTER
            }
            // 1611, 1612 and 2103 already equal their target constants. They are listed so that
            // only the needed fields are copied: 1611 also takes the title for the list header,
            // while 1612 and 2103 take just the id.
            1611-> {
                jumpEntity.jumpCode = PLATFORM_NEWS_LIST
                jumpEntity.id = info.jumpId
                jumpEntity.title = info.title
            }
            1612 -> {
                jumpEntity.jumpCode = PLATFORM_NEWS_DETAIL
                jumpEntity.id = info.jumpId
            }
            // 1621 is forwarded as its own value, PLATFORM_SERVICE_NEWS_TAB. menuId is not set
            // here, so onJump sends whatever a new JumpEntity holds for it.
            1621->{
                jumpEntity.jumpCode = info.jumpType
                jumpEntity.id = info.jumpId
            }
            // 1010 is a banner-side code mapped to MY_COUPON (1732). Without this branch it would
            // reach else and be forwarded as 1010. onJump has no branch for 1010, so the user
            // would land on the update reminder page.
            1010 -> {
                //我的优惠券
                jumpEntity.jumpCode = MY_COUPON
            }
            2103 -> {
                jumpEntity.jumpCode = ANNOUNCE_DETAIL
                jumpEntity.id = info.jumpId
            }

            else -> {
                // Values of 1000 and above are treated as ready jump codes and forwarded with id
                // and URL; for example, 2801 reaches the UGC index. Smaller unknown values become
                // JUMP_TYPE_EMPTY, so they only raise the debug toast instead of opening the
                // update page.
                if (info.jumpType >= 1000) {
                    jumpEntity.jumpCode = info.jumpType
                    jumpEntity.id = info.jumpId
                    jumpEntity.url = info.infoUrl
                } else {
                    jumpEntity.jumpCode = JUMP_TYPE_EMPTY
                    jumpEntity.id = info.jumpId
                }
            }
        }
        // onJump switches on the separate code argument, not on jumpEntity.jumpCode, so both must
        // carry the same value.
        onJump(context, jumpEntity.jumpCode, jumpEntity)
    }

    /**
     * 服务配置(我的常用服务、我的其他服务、美食购物、生活娱乐) & 首页服务
     * @param item MenuItem
     */
    fun onMenuItemJump(context: Context?, item: MenuItem?) {
        // Menu items already hold a jump code, id, menu id, URL and title, so nothing is
        // translated. All five fields are copied and the code is dispatched as it is.
        if (context == null || item == null) return
        val jumpEntity = JumpEntity()
        jumpEntity.jumpCode = item.jumpType
        jumpEntity.id = item.jumpId
        jumpEntity.menuId = item.menuId
        jumpEntity.url = item.jumpUrl
        jumpEntity.title = item.title
        // Only this entry point sets menuId, which the tab, food shop and other branches of onJump
        // read.
        onJump(context, jumpEntity.jumpCode, jumpEntity)
    }

    /**
     * 分享模块页面跳转
     * @param shopType 22:美食,其他:商城
     */
    fun onShareJumpInner(context: Context?, jumpType: Int, id: Int, shopType: Int, infoUrl: String?) {
        // Only the context is checked. A zero id or null URL is passed on as it is.
        if (context == null) return
        val jumpEntity = JumpEntity()
        // Share links use their own numbering from 1 to 9, and shopType chooses food or mall pages
        // only for types 1 and 2. For example, type 2 with shopType 22 and id 7 opens food shop 7,
        // while the same link with shopType 0 opens mall shop 7.
        when (jumpType) {
            1 -> {
                //商品详情
                jumpEntity.jumpCode = if (shopType == 22) FOOD_GOODS_DETAIL else MALL_GOODS_DETAIL
                jumpEntity.id = id
            }
            2 -> {
                //业态详情
                jumpEntity.jumpCode = if (shopType == 22) FOOD_SHOP_DETAIL else MALL_SHOP_DETAIL
                jumpEntity.id = id
            }
            3 -> {
                //新闻详情
                jumpEntity.jumpCode = NEWS_DETAIL
                jumpEntity.id = id
            }
            4 -> {
                //自定义服务 或 活动 ； jumpId：活动ID
                jumpEntity.jumpCode = ACTIVITY_DETAIL
                jumpEntity.id = id
            }
            // Type 5 ignores the id and reaches the customer-service web page through the JIE_YOU
            // code.
            5 -> {
                //联系客服
                jumpEntity.jumpCode = JIE_YOU
            }
            7 -> {
                //平台服务详情
                jumpEntity.jumpCode = PLATFORM_SERVICE_DETAIL
                jumpEntity.id = id
            }
            8 -> {
                //平台资讯详情
                jumpEntity.jumpCode = PLATFORM_NEWS_DETAIL
                jumpEntity.id = id
            }
            // Type 9 opens the points goods detail. onJump then also records a points_goods_detail
            // event for the id.
            9->{
                jumpEntity.jumpCode = INTEGRAL_GOODS_DETAIL
                jumpEntity.id = id
            }
            else -> {
                // Any other value, such as 6 or 0, is forwarded as a jump code with its id and
                // URL. 0 therefore ends at the JUMP_TYPE_EMPTY branch.
                jumpEntity.jumpCode = jumpType
                jumpEntity.id = id
                jumpEntity.url = infoUrl
            }
        }
        onJump(context, jumpEntity.jumpCode, jumpEntity)
    }


    /**
     * 分享模块页面跳转
     * @param shopTypeStr 22:美食,其他:商城
     */
    fun onShareJump(context: Context?, jumpTypeStr: String?, idStr: String?, shopTypeStr: String?, infoUrl: String?) {
        // Null, empty or non-numeric text becomes 0 instead of throwing; toInt also rejects
        // surrounding spaces, so " 3" gives 0. With jumpTypeStr "abc", the jump ends at
        // JUMP_TYPE_EMPTY.
        val jumpType: Int = if (jumpTypeStr.isNullOrEmpty()) 0 else {
            try {
                jumpTypeStr.toInt()
            } catch (e: NumberFormatException) {
                0
            }
        }
        // A parsed id of 0 still navigates; the target page receives 0 as its id extra.
        val id: Int = if (idStr.isNullOrEmpty()) 0 else {
            try {
                idStr.toInt()
            } catch (e: NumberFormatException) {
                0
            }
        }
        // 0 is never 22, so a missing or unparsable shop type always selects the mall pages for
        // share types 1 and 2.
        val shopType: Int = if (shopTypeStr.isNullOrEmpty()) 0 else {
            try {
                shopTypeStr.toInt()
            } catch (e: NumberFormatException) {
                0
            }
        }
        onShareJumpInner(context, jumpType, id, shopType, infoUrl)
    }

    /**
     * Central dispatcher. Exactly one branch runs per code, and any code without a branch opens
     * the update reminder page. Most branches navigate through ARouterUtil with a route path and
     * optional extras taken from jumpEntity; fields a branch does not read are ignored. The
     * context serves for navigation, for event counting and, in the notification branch, for a
     * direct startActivity.
     */
    fun onJump(context: Context, jumpCode: Int, jumpEntity: JumpEntity) {
        when (jumpCode) {

            JUMP_TYPE_EMPTY -> {
                // The toast appears only when the module info reports a debug build. In other
                // builds, code 0 does nothing visible.
                if (AppUtils.getAppModuleInfo()?.debug == true) {
                    TipManager.showToast(context, "无跳转码", 0)
                }
            }

            // Opens the shared web page with the entity's URL and title, with share as the
            // right-button action. The WebParam arguments here are positional, so their order must
            // follow WebParam's constructor.
            H5 -> {
                ARouterUtil.navigation(
                    context, "/web/WebViewActivity", "web_param", WebParam(
                        jumpEntity.url, "", true,
                        jumpEntity.title, true, true, true, "分享", 0, WebRightBtnAction.Share, 6
                    )
                )
            }

            JD_GOU -> {
                // Counted before the page is opened, as in most entry branches of this switch.
                EventCollectUtil.onEventCount(context, "jdg_entrance")
                // The token is URL-encoded before it goes into the query string, so characters
                // such as + or & inside it stay part of the value.
                val code = URLEncoder.encode(ITokenProviderHelper.token, "UTF-8")
                val phone = SpAccessor.getUserPhone()
                val url = UrlManager.getBaseUrl() + "jdgou/?phone=" + phone + "&token=" + code

                ARouterUtil.navigation(
                    context,
                    "/web/WebViewActivity",
                    "web_param",
                    WebParam(url, null, true, "京东购")
                )
            }

            JIE_YOU -> {
                // Uses named WebParam arguments, so the right button here places a call and the
                // share type is 5.
                EventCollectUtil.onEventCount(context, "administration_service_entrance")
                ARouterUtil.navigation(
                    context, "/web/WebViewActivity", "web_param", WebParam(
                        UrlManager.adminShopUrl(), null, true,
                        title = "联系客服", rightAction = WebRightBtnAction.CallPhone, shareType = 5
                    )
                )
            }

            WX_MINI_PROGRAM -> {
                // Without a URL there is nothing to read the mini-program target from. The return
                // leaves onJump, which has no work after the when, so only this jump ends.
                if (jumpEntity.url.isNullOrEmpty()) return

                val WX = WeiXinPay.getWxPayAPI(context)

                // The target is carried in the URL's query. For example, a URL ending in
                // ?userName=X&path=pages/a launches page pages/a of program X.
                val uri = Uri.parse(jumpEntity.url)
                val userName = uri.getQueryParameter("userName")
                val path = uri.getQueryParameter("path")

                val req = WXLaunchMiniProgram.Req()
                // 填小程序原始id
                req.userName = userName

                // 拉起小程序页面的可带参路径，不填默认拉起小程序首页，对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"。
                if (!TextUtils.isEmpty(path)) {
                    req.path = path
                }

                WX.sendReq(req)
            }

            //权益详情页
            BENEFIT_GOODS_DETAIL -> {
                // The benefit id goes under the extra key benefit_Id, which must match the key the
                // target page reads.
                ARouterUtil.navigation(context, "/member/BenefitDetailActivity", "benefit_Id", jumpEntity.id)
            }

            //门禁
            ENTRANCE_GUARD_ENTR -> {
                ARouterUtil.navigation(context, "/entrance/EntranceGuardActivity")
                EventCollectUtil.onEventCount(context, "access_entrance")
            }

            //会议室预定

            //会议室列表
            MEETING_ROOM_ENTR -> {
                EventCollectUtil.onEventCount(context, "meeting_room_entrance")
                ARouterUtil.navigation(context, "/meeting_room/MeetingRoomListActivity")
            }
            //会议预定列表
            MEETING_ROOM_RECORD -> {
                ARouterUtil.navigation(context, "/meeting_room/MeetingRoomReserveListActivity")
            }
            // Both detail codes open the same room page and pass no id from the entity.
            MEETING_ROOM_DETAIL, MEETING_ROOM_RECORD_DETAIL -> {
                ARouterUtil.navigation(context, "/meeting_room/RoomDetailActivity")
            }

            //停车缴费

            //停车缴费主界面
            PARKING_PAY_ENTR -> {
                ARouterUtil.navigation(context, "/parking/PayCarFareActivity")
                // Here the event is counted after navigation, as in the entrance-guard branch.
                EventCollectUtil.onEventCount(context, "parking_entrance")
            }

            //停车缴费记录列表
            PARKING_PAY_LIST -> {
                ARouterUtil.navigation(context, "/parking/PayDetailHistoryActivity")
            }


            //停车缴费详情
            PARKING_PAY_DETAIL -> {
                ARouterUtil.navigation(context, "/parking/PayDetailActivity")
            }


            //快递配送

            //快递配送入口
            EXPRESS_DELIVERY_ENTR -> {
                EventCollectUtil.onEventCount(context, "express_entrance")
                ARouterUtil.navigation(context, "/express/ExpressActivity")
            }
            //发快递
            EXPRESS_DELIVERY_SEND -> {
                ARouterUtil.navigation(context, "/express/ExpressPostActivity")
            }
            //查快递
            EXPRESS_DELIVERY_SEND_TRACK -> {
                ARouterUtil.navigation(context, "/express/ExpressListActivity")
            }
            //快递详情
            EXPRESS_DELIVERY_SEND_TRACK_DETAIL -> {
                // The express page receives the entity id as orderId; banner type 12 fills that id
                // from jumpId.
                ARouterUtil.navigation(context, "/express/ExpressOrderActivity", "orderId", jumpEntity.id)
            }


            //物业报修、咨询建议入口 投诉
            PROPERTY_REPAIR_ENTR, CONSULTATIVE_ENTR, SUGGESTIONS_ENTR -> {
                // These three codes are not routed here. The feature service receives the original
                // code and entity and decides the destination.
                featureConfigService.routerJump(context, jumpCode, jumpEntity)
            }
            //物业服务
            //物业服务首页
            PROPERTY_SERVICE_HOME -> {
                EventCollectUtil.onClick(context, "property_service_entrance")
                // All four callback methods are empty, so whether the route is found, lost,
                // arrived or interrupted has no effect on this branch.
                ARouterUtil.navigation(context, "/property/PropertyServiceActivity", object : NavigationCallback {
                    override fun onFound(postcard: Postcard) {
                    }

                    override fun onLost(postcard: Postcard) {
                    }

                    override fun onArrival(postcard: Postcard) {
                    }

                    override fun onInterrupt(postcard: Postcard) {
                    }
                })
            }
            //物业服务详情
            PROPERTY_SERVICE_DETAIL -> {
                // Same empty callback as the service home, with the record id sent afterwards
                // under SIGE_SERVICE_RECORD_ID.
                ARouterUtil.navigation(
                    context,
                    "/property/ServiceDetailActivity",
                    object : NavigationCallback {
                        override fun onFound(postcard: Postcard) {
                        }

                        override fun onLost(postcard: Postcard) {
                        }

                        override fun onArrival(postcard: Postcard) {
                        }

                        override fun onInterrupt(postcard: Postcard) {
                        }
                    },
                    "SIGE_SERVICE_RECORD_ID",
                    jumpEntity.id
                )
            }

            //社区服务
            SIGE_PROPERTY_SERVICE_HOME -> {
                ARouterUtil.navigation(context, "/property/PropertyServiceActivity")
            }
            //社区服务详情
            SIGE_PROPERTY_SERVICE_FROM -> {
                // build2aRouter returns a nullable postcard, so every step uses a safe call and a
                // null postcard navigates nowhere. The extras must be added before
                // navigation(context), because that call sends the postcard with whatever it
                // holds.
                val postcard = ARouterUtil.build2aRouter("/property/PropertyRepairActivity")
                postcard?.withInt("repair_module_id", jumpEntity.id)
                postcard?.withString("repair_module_name", jumpEntity.title)
                postcard?.navigation(context)
            }
            //物业服务记录
            PROPERTY_SERVICE_RECORD -> {
                // Navigates by path alone, through the overload that takes no context.
                ARouterUtil.navigation("/property/YlhServiceRecordAty")
            }

            //租赁
            //可租用的商品列表
            RENT_GOODS_LIST -> {
                ARouterUtil.navigation(context, "/property/RentGoodsListActivity")
            }
            //租赁记录列表
            RENT_RECORD_LIST -> {
                ARouterUtil.navigation(context, "/property/RentRecordListActivity")
            }
            //租赁记录详情
            RENT_RECORD_DETAIL -> {
                // The rent record id goes under RENT_RECORD_ID.
                ARouterUtil.navigation(context, "/property/RentRecordDetailActivity", "RENT_RECORD_ID", jumpEntity.id)
            }

            //发布申请
            RELEASE_APPLY -> {
                ARouterUtil.navigation(context, "/property/ReleaseApplyActivity")
            }
            //发布申请记录
            RELEASE_APPLY_RECORD_LIST -> {
                ARouterUtil.navigation(context, "/property/ReleaseApplyRecordActivity")
            }
            //发布申请记录详情
            RELEASE_APPLY_RECORD_DETAIL -> {
                ARouterUtil.navigation(context, "/property/ReleaseApplyRecordActivity", "applicationId", jumpEntity.id)
            }
            //产品发布审批
            RELEASE_PROPERTY_CHECK -> {
                ARouterUtil.navigation(context, "/property/PropertyReleaseCheckActivity", "applicationId", jumpEntity.id)
            }

            //平台服务
            //平台服务分类列表
            PLATFORM_SERVICE_LIST -> {
                ARouterUtil.navigation(context, "/pservice/PlatformServiceActivity")
            }
            //平台服务详情
            PLATFORM_SERVICE_DETAIL -> {
                // The service id and title go as Int and String extras on a postcard, the same
                // build-then-navigate pattern used for the property repair page.
                val postcard = ARouterUtil.build2aRouter("/pservice/ServiceContentActivity")
                postcard?.withInt("INTENT_KEY_PLATFORM_SERVICE_ID", jumpEntity.id)
                postcard?.withString("INTENT_KEY_PLATFORM_SERVICE_TITLE", jumpEntity.title)
                postcard?.navigation(context)
            }
            //物业集团
            PLATFORM_PROPERTY_GROUP -> {
                // group_id and custom_title come from the entity's id and title, which menu items
                // supply.
                val postcard = ARouterUtil.build2aRouter("/property/PropertyActivity")
                postcard?.withInt("group_id", jumpEntity.id)
                postcard?.withString("custom_title", jumpEntity.title)
                postcard?.navigation(context)

            }
            //服务资讯列表
            PLATFORM_NEWS_LIST -> {
                // The id goes as menu_id and the title as menu_title. Banner code 1611 fills both.
                val postcard = ARouterUtil.build2aRouter("/pservice/ServiceNewsActivity")
                postcard?.withInt("menu_id", jumpEntity.id)
                postcard?.withString("menu_title", jumpEntity.title)
                postcard?.navigation(context)
            }
            //平台资讯详情
            PLATFORM_NEWS_DETAIL -> {
                // The news id goes to the same content page as service detail, but under its own
                // key INTENT_KEY_PLATFORM_NEWS_ID.
                ARouterUtil.navigation(context, "/pservice/ServiceContentActivity", "INTENT_KEY_PLATFORM_NEWS_ID", jumpEntity.id)
            }
            //tab切换跳转
            PLATFORM_SERVICE_NEWS_TAB -> {
                // The tab page reads two ints: id as groupId and menuId as menu_id. Entities from
                // onBannerJump's 1621 branch carry only the id, so menu_id keeps JumpEntity's
                // default.
                ARouterUtil.navigation(
                    context, "/pservice/ServiceNewsTabActivity",
                    "groupId", jumpEntity.id, "menu_id", jumpEntity.menuId
                )
            }
            //美食商城
            //美食店铺详情
            FOOD_SHOP_DETAIL -> {
                // menuId is sent as the goodsId extra. Only onMenuItemJump sets menuId, so banner
                // and share jumps send the default.
                ARouterUtil.navigation(
                    context, "/ec/FoodShopActivity",
                    "shopId", jumpEntity.id, "goodsId", jumpEntity.menuId
                )
            }
            //美食商品详情
            FOOD_GOODS_DETAIL -> {
                // from is always 22 here, the same shopType value onShareJumpInner uses to pick
                // food pages.
                ARouterUtil.navigation(
                    context,
                    "/ec/FoodDetailActivity",
                    "goodsId",
                    jumpEntity.id,
                    "from",
                    22
                )

            }
            //美食主页
            FOOD_HOME -> {
                ARouterUtil.navigation(context, "/ec/FoodActivity")
                EventCollectUtil.onEventCount(context, "food_entrance")
            }
            //商场超市首页
            MALL_HOME -> {
                ARouterUtil.navigation(context, "/ec/MallActivity")
                EventCollectUtil.onEventCount(context, "mall_entrance")
            }
            //商场超市
            MALL_SHOP_DETAIL -> {
                // Shop detail takes only the shop id, under shopId.
                val postcard = ARouterUtil.build2aRouter("/ec/GoodsShopActivity")
                postcard?.withInt("shopId", jumpEntity.id)
                postcard?.navigation(context)
            }
            //批发零售商品详情
            MALL_GOODS_DETAIL -> {
                val postcard = ARouterUtil.build2aRouter("/ec/GoodsDetailActivity")
                postcard?.withInt("goodsId", jumpEntity.id)
                postcard?.navigation(context)
            }


            //优惠

            //领券中心
            COUPON_CENTER -> {
                ARouterUtil.navigation(context, "/ec/GetCouponActivity")
            }
            //我的优惠券
            MY_COUPON -> {
                ARouterUtil.navigation(context, "/ec/MyCouponActivity")
            }


            //订单

            //我的订单列表
            MY_ORDER -> {
                val postcard = ARouterUtil.build2aRouter("/ec/OrderListActivity")
                // The list's tab type comes from the id and is replaced by 0 when above 4. Id 3
                // opens type 3, id 7 opens type 0, and negative ids pass through unchanged.
                postcard?.withInt("type", if (jumpEntity.id > 4) 0 else jumpEntity.id)
                postcard?.navigation(context)
            }
            //评价
            ORDER_EVALUATION -> {
                val postcard = ARouterUtil.build2aRouter("/ec/OrderListActivity")
                // Evaluation opens the same list with type 4, the highest value MY_ORDER lets
                // through.
                postcard?.withInt("type", 4)
                postcard?.navigation(context)
            }
            //订单详情
            ORDER_DETAIL -> {
                ARouterUtil.navigation(context, "/ec/OrderDetailActivity", "orderId", jumpEntity.id)
            }
            //提交退款
            ORDER_REFUND_APPLY -> {
                ARouterUtil.navigation(context, "/ec/RefundApplyActivity")
            }
            //退款进度
            ORDER_REFUND_PROGRESS -> {
                ARouterUtil.navigation(context, "/ec/RefundProgressActivity")
            }
            //外卖订单详情
            ORDER_TAKE_OUT -> {
                ARouterUtil.navigation(context, "/ec/TakeOutOrderDetailAty", "orderId", jumpEntity.id)
            }
            //快递物流信息，以web页面展示
            EXPRESS_ORDER_INFO -> {
                // No URL is given here; the express order number from jumpInfo is sent as
                // expressOrderSn instead. None of the builder methods in this object set jumpInfo,
                // so only an entity filled by a direct caller of onJump supplies it.
                ARouterUtil.navigation(
                    context, "/web/WebViewActivity", "web_param",
                    WebParam(null, null, true, "物流信息", true, true, expressOrderSn = jumpEntity.jumpInfo)
                )
            }


            //发现

            //发现首页
            DISCOVERY_HOME -> {
                ARouterUtil.navigation(context, "/discovery/DiscoveryListActivity")
            }
            //新闻详情
            NEWS_DETAIL -> {
                ARouterUtil.navigation(context, "/discovery/FeedDetailActivity", "feedId", jumpEntity.id)
            }
            //新闻列表
            NEWS_LIST -> {
                // The same list page serves news and activities (see ACTIVITY_LIST). Only the url
                // extra, a relative API path, chooses the content.
                ARouterUtil.navigation(context, "/discovery/DiscoveryListActivity", "url", "business/v2/info/discoveries")
            }
            //活动报名详情页
            ACTIVITY_DETAIL, ACTIVITY_INTERACTIVE_DETAIL, ACTIVITY_APPLY_DETAIL -> {
                // All three activity detail codes open one page with the id as actId.
                ARouterUtil.navigation(context, "/discovery/ActAttendDetailActivity", "actId", jumpEntity.id)
            }
            //活动列表
            ACTIVITY_LIST -> {
                EventCollectUtil.onEventCount(context, "discovery_activity_list")
                ARouterUtil.navigation(context, "/discovery/DiscoveryListActivity", "url", "business/v2/act/infos")
            }
            MY_ACTIVITY -> {
                ARouterUtil.navigation(context, "/discovery/MineActsActivity")
            }
            //通知

            //公告列表
            ANNOUNCE_LIST -> {
                ARouterUtil.navigation(context, "/ts/AnnouncementActivity")
            }
            //公告详情
            ANNOUNCE_DETAIL -> {
                ARouterUtil.navigation(context, "/ts/AnnouncementDetailActivity", "ANNOUNCEMENT_ID", jumpEntity.id)
            }


            //上网
            //wifi上网首页
            WIFI_HOME -> {
                ARouterUtil.navigation(context, "/ts/ConnectWifiActivity")
                EventCollectUtil.onEventCount(context, "surfing_entrance")
            }


            //我的

            //我的首页
            MY_HOME -> {
                // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing main screen in
                // the task. goMine is set to true for that screen to read.
                val postcard = ARouterUtil.build2aRouter("/scaffold/index")
                postcard?.withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                postcard?.withBoolean("goMine", true)
                postcard?.navigation(context)
            }

            //我的信息
            MY_INFO -> {
                ARouterUtil.navigation(context, "/user/MyInfoActivity")
            }
            //公司认证
            COMPANY_CERTIFICATION -> {
                ARouterUtil.navigation(context, "/user/CompanyIdentifyActivity")
            }
            //身份认证
            IDENTITY_CERTIFICATION -> {
                ARouterUtil.navigation(context, "/user/IdentifyUnauthenActivity")
            }
            //人脸认证
            FACE_RECORD -> {
                ARouterUtil.navigation(context, "/face/prerecord")
            }

            //通讯录
            CONTACT_ENTR -> {
                ARouterUtil.navigation(context, "/user/ContactListActivity")
            }
            //问题反馈
            FEED_BACK -> {
                ARouterUtil.navigation(context, "/user/FeedBackActivity")
            }
            //意见反馈记录
            FEED_BACK_RECORD -> {
                // The record id goes under FEED_BACK_ID.
                ARouterUtil.navigation(context, "/user/FeedBackRecordActivity", "FEED_BACK_ID", jumpEntity.id)
            }
            //我的评论
            MY_COMMENT -> {
                ARouterUtil.navigation(context, "/discovery/MineCommentActivity")
            }
            //我的消息
            MY_MSG -> {
                ARouterUtil.navigation(context, "/discovery/MineMsgActivity")
            }
            //设置
            SETTING_ENTR -> {
                ARouterUtil.navigation(context, "/user/settings")
            }
            //通知权限设置
            PUSH_NOTIFY_SETTING -> {
                val intent = Intent()
                // From API 26 the app notification settings screen is tried first, and if starting
                // it throws, the app details screen opens instead. Older versions go straight to
                // app details.
                if (android.os.Build.VERSION.SDK_INT >= 26) {
                    try {
                        intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                        intent.putExtra("android.provider.extra.APP_PACKAGE", context.packageName)
                        intent.putExtra("android.provider.extra.CHANNEL_ID", context.applicationInfo.uid)
                        context.startActivity(intent)
                    } catch (e: Exception) {
                        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                        // The URI takes the form package:<name>, which tells the details screen
                        // which app to show.
                        intent.data = Uri.fromParts("package", context.packageName, null)
                        context.startActivity(intent)
                    }
                } else {
                    intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                    intent.data = Uri.fromParts("package", context.packageName, null)
                    context.startActivity(intent)
                }
            }
            //会员中心
            VIP_CENTER -> {
                ARouterUtil.navigation(context, "/member/MemberCenterActivity")
                // Counted after the member center is opened.
                EventCollectUtil.onEventCount(context, "cn_member_index_entrance")
            }
            //会员等级说明
            VIP_LEVEL_RULER -> {
                // The page address changes only with the url_project_name string resource. The
                // fifth and sixth WebParam flags are both true here.
                ARouterUtil.navigation(
                    context,
                    "/web/WebViewActivity",
                    "web_param",
                    WebParam(
                        "https://static-pages.example/clause/${context.getString(R.string.url_project_name)}-app-membership-level.html",
                        null, true, "会员等级说明", true, true
                    )
                )
            }
            //积分任务
            INTEGRAL_TASK -> {
                // VALUE_TYPE 1 is used for the integral task and detail pages, and the experience
                // codes open the same two pages with 2.
                ARouterUtil.navigation(context, "/member/ExperienceIntegralTaskActivity", "VALUE_TYPE", 1)
            }
            //积分明细
            INTEGRAL_DETAIL -> {
                ARouterUtil.navigation(context, "/member/ExperienceIntegralDetailActivity", "VALUE_TYPE", 1)
            }
            //积分规则
            INTEGRAL_RULER -> {
                // Same layout as the level page, but the fifth WebParam flag is false.
                ARouterUtil.navigation(
                    context,
                    "/web/WebViewActivity",
                    "web_param",
                    WebParam(
                        "https://static-pages.example/clause/${context.getString(R.string.url_project_name)}-app-membership-rule.html",
                        null, true, "积分规则说明", false, true
                    )
                )
            }
            //获取积分
            MEMBER_GET_INTEGRAL -> {
                val postcard = ARouterUtil.build2aRouter("/member/GetIntegralAty")
                // sign_key is always true from this branch.
                postcard?.withBoolean("sign_key", true)
                postcard?.navigation(context)
            }
            //体验值任务说明
            EXPERIENCE_TASK -> {
                ARouterUtil.navigation(context, "/member/ExperienceIntegralTaskActivity", "VALUE_TYPE", 2)
            }
            //体验值明细
            EXPERIENCE_DETAIL -> {
                ARouterUtil.navigation(context, "/member/ExperienceIntegralDetailActivity", "VALUE_TYPE", 2)
            }
            //个人消息
            MSG_HOME -> {
                ARouterUtil.navigation(context, "/user/MsgCenterActivity")
            }
            MSG_SYSTEM_LIST, MSG_EC_LIST, MSG_ACTIVITY_LIST -> {
                // The kind is chosen from the code: 2151 gives 1, 2152 gives 2, and 2153, reaching
                // the final else, gives 4.
                ARouterUtil.navigation(
                    context,
                    "/user/MsgListActivity",
                    "msgKinds",
                    if (jumpCode == MSG_SYSTEM_LIST) 1 else if (jumpCode == MSG_EC_LIST) 2 else 4
                )
            }
            //企业
            //企业联盟列表
            COMPANY_UNION_LIST -> {
                // The URL must come from the entity, as onMenuItemJump copies it from jumpUrl; the
                // title comes from there too.
                EventCollectUtil.onEventCount(context, "b_service_list")
                val url = jumpEntity.url
                ARouterUtil.navigation(
                    context,
                    "/web/WebViewActivity",
                    "web_param",
                    WebParam(url, null, true, jumpEntity.title, true, true)
                )
            }
            //企业风采列表
            COMPANY_STYLE_LIST -> {
                val postcard = ARouterUtil.build2aRouter("/pservice/ServiceNewsActivity")
                postcard?.withInt("menu_id", 0)
                // A null or empty title falls back to the default header. menu_id is always 0
                // here, not the entity id.
                postcard?.withString("menu_title", if (jumpEntity.title.isNullOrEmpty()) "企业风采" else jumpEntity.title)
                postcard?.navigation(context)
            }
            //访客邀请
            VISITOR_INVITE -> {
                ARouterUtil.navigation(context, "/user/VisitorInviteActivity")
            }
            //升级提醒页
            APP_UPDATE_TIP -> {
                ARouterUtil.navigation(context, "/scaffold/UpdateRemindActivity")
            }

            //闪电玩
            SDW_PAGE -> {
                (AppUtils.getTopActivity() as? FragmentActivity)?.run {
                    // Runs only when the top activity is a FragmentActivity; otherwise the branch
                    // does nothing. That activity, not the passed context, owns the dialog, the
                    // ViewModel and the observers.
                    val loadingDialog = LoadingDialog(this, "数据加载中，请稍等").apply {
                        // Cancelling is turned off, so the dialog stays until the login result
                        // reports Success or Failure.
                        setCancel(false)
                    }
                    loadingDialog.show()

                    // ViewModelProviders.of(this) scopes ConnectorVm to the activity, so repeated
                    // jumps reuse one instance, but each jump calls sdwLogin again and adds a new
                    // observer.
                    val resViewModel = ViewModelProviders.of(this).get(ConnectorVm::class.java)
                    resViewModel.sdwLogin().observe(this, Observer {

                        when (it.state) {

                            ResourceState.Success -> {
                                loadingDialog.close()
                                // The address is loginUrl from the result map with the id appended
                                // directly. For example, loginUrl "A" and id 12 give "A12".
                                ARouterUtil.navigation(
                                    context, "/web/WebViewActivity", "web_param", WebParam(
                                        it.data?.get("loginUrl") + jumpEntity.id, "", true,
                                        "闪电玩", true, true, true, "分享", 0, WebRightBtnAction.Share, 6
                                    )
                                )

                            }

                            // On failure the dialog is only closed and no message is shown.
                            ResourceState.Failure -> {
                                loadingDialog.close()
                            }

                            else -> {
                            }
                        }
                    })

                    resViewModel.sdwLoginLog().observe(this, Observer {
                    })
                }
            }

            TS_FORM -> {
                // The form template key is the entity id.
                ARouterUtil.navigation(context, "/ts/FormActivity", "INTENT_KEY_FORM_TEMPLATE_KEY", jumpEntity.id)
            }
            /*-----------------------------兑换-------------------*/
            //积分兑换
            INTEGRAL_GOODS_LIST -> {
                // The id is sent under group_name as an Int.
                ARouterUtil.navigation(context, "/member/IntegralGoodsListActivity", "group_name", jumpEntity.id)
            }
            //积分商城
            INTEGRAL_MALL -> {
                ARouterUtil.navigation(context, "/member/IntegralMallActivity", "into_type", false)
                EventCollectUtil.onEventCount(context, "index_points_store_entrance")
            }
            //积分商城 商品 详情
            INTEGRAL_GOODS_DETAIL -> {
                ARouterUtil.navigation(
                    context,
                    "/member/IntegralGoodsDetailActivity",
                    "goods_Id",
                    jumpEntity.id,
                    "goods_from",
                    "other"
                )
                // The event records the goods id with source "other", the same source sent to the
                // page as goods_from.
                EventCollectUtil.onEventValueFrom(context, "points_goods_detail", jumpEntity.id, "other")
            }
            //积分兑换 记录列表
            INTEGRAL_EXCHANGE_LIST -> {
                ARouterUtil.navigation(context, "/member/ExChangeRecordActivity")
            }
            //积分夺宝
            MY_INDIANA -> {
                ARouterUtil.navigation(context, "/member/MyIndianaActivity")
            }
            INDIANA_INDEX -> {
                ARouterUtil.navigation(context, "/member/IndianaIndexActivity")
            }
            INDIANA_DETAIL -> {
                // The treasure detail page receives the id as goodsId on a postcard.
                val postcard = ARouterUtil.build2aRouter("/member/IntegralTreasureDetailsActivity")
                postcard?.withInt("goodsId", jumpEntity.id)
                postcard?.navigation(context)
            }
            //外设
            PERIPHERAL_SERVICE_TAB -> {
                val postcard = ARouterUtil.build2aRouter("/pservice/PeripheralServiceTabActivity")
                // The group id and title come from the entity, set as groupId and groupTitle.
                postcard?.withInt("groupId", jumpEntity.id)
                postcard?.withString("groupTitle", jumpEntity.title)
                postcard?.navigation(context)
            }
            PERIPHERAL_SERVICE_DETAIL -> {
                ARouterUtil.navigation(context, "/pservice/PeripheralServiceDetailActivity", "service_id", jumpEntity.id)
            }
            //---------------------------社区头条-------------------------
            UGC_INDEX -> {
                // Navigates by path alone, through the overload without a context.
                ARouterUtil.navigation("/discovery/UgcIndexAty")
            }
            UGC_TOPIC_INDEX -> {
                // The topic id goes under topic_id.
                ARouterUtil.navigation(context, "/discovery/TopicIndexActivity", "topic_id", jumpEntity.id)
            }
            //详情
            UGC_FLOW_DETAIL -> {
                // The post id goes under post_id.
                ARouterUtil.navigation(context, "/discovery/PostDetailActivity", "post_id", jumpEntity.id)
            }
            UGC_COLUMN_DETAIL -> {
                val postcard = ARouterUtil.build2aRouter("/discovery/HeadLineColumnActivity")
                // The column id goes under ugc_column_id.
                postcard?.withInt("ugc_column_id",jumpEntity.id)
                postcard?.navigation(context)
            }
            else -> ARouterUtil.navigation(context, "/scaffold/UpdateRemindActivity")
        }
    }

}
