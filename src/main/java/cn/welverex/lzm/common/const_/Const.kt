package cn.welverex.lzm.common.const_

import cn.welverex.lzm.common.BaseApp
import java.io.File

/**
 * Description：app公共常用变量值,常量<br/>
 */
object Const {

    // 通用
    const val PAGE_SIZE = 20

    // Refresh Header Height
    const val REFRESH_HEADER_HEIGHT = 110F

    // Cache directory
    val HTTP_CACHE_PATH = File(BaseApp.instance().cacheDir, "responses").apply {
        // Created eagerly on first access to Const, which requires BaseApp.instance() to be
        // initialised already.
        if (!exists()) mkdirs()
    }.absolutePath

    // App版本 - key
    const val VERSION_NAME = "VERSION_NAME"
    // 模块名
    const val MODULE_NAME = "MODULE_NAME"
    // 构建版本id
    const val BUILD_HASH = "BUILD_HASH"
    // 构建类型
    const val BUILD_TYPE = "BUILD_TYPE"
    /**
     * Key names for build info, not the values themselves.
     */
    const val IS_DEBUG = "IS_DEBUG"
    
    // 订单id
    const val ORDER_ID = "order_id"

    // 自定义标题
    const val CUSTOM_TITLE = "custom_title"

    // 分组id
    const val GROUP_ID = "group_id"

    // 是否隐藏返回键
    const val HIDE_BACK = "hide_back"

    // 工作流定位（org or person）
    const val WORK_FLAG = "work_flag"

    // 订单类型
    const val ORDER_TYPE_KEY = "type"
    // 表单工单
    const val FORM_RECORD_TEMPLATE_KEY = "templateKey"

    // 网页链接
    const val WEB_PARAM_KEY =  "web_param"

    // banner信息
     const val WEB_BANNER_INFO_KEY =  "bannerInfo"

    // 登录页跳转参数
    const val LOGIN_PAGE_LOGOUT_TOAST_INFO_KEY =  "logoutInfo"

    // 登录页 -- 跳转主页参数
    const val MAIN_PAGE_GO_HONE = "goHome"
    // 登录页 -- 跳转 "我" 页面
    const val MAIN_PAGE_GO_MINE = "goMine"
    // 登录页 -- 退出登录
    const val MAIN_PAGE_LOGOUT_KEY = "logout"
    // 首页存在多个fragment,用于fragment切换之间传值
    const val MAIN_PAGE_SHOW_CONTENT = "showContent"
    // 首页 -- 退出app
    const val MAIN_PAGE_EXIT_APP_KEY = "exit"


    // 印第安纳 -- 商品详情跳转key
    const val INDIANA_DETAIL_GOODS_ID_KEY = "goodsId"

    /**
     * Request code for starting the login page; must not collide with other request codes used by
     * the same caller.
     */
    const val LOGIN_REQ_CODE = 999

    // 跳转登陆页面实际返回的resultcode
    const val LOGIN_RESULT_CODE = "login_result_code"

    /**
     * Plain string keys; the values must match whatever the receiving side reads.
     */
    const val KAN_BAN_GONG = "kan_ban_gong"
    const val KAN_BAN_XUNGENG = "kan_ban_xungeng"
    /**
     * Numeric value sent as-is, unlike the string keys around it.
     */
    const val DEVICE_TYPE = 1

    // sbp意见被拒订单详情数据更新key
    const val SBP_ORDER_DETAIL_REFRESH = "sbp_order_detail_refresh"
    // SBP施工人员标识
    const val SBP_ORDER_USER = "sbp_order_user"


}
