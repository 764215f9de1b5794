/*
 * Holds the relative endpoint paths the user module requests, as compile-time constants grouped by
 * feature. Segments in braces are placeholders that callers must replace before sending. Several
 * paths appear twice under a camelCase and an upper-case name with identical values, so either
 * name reaches the same endpoint.
 */
package cn.welverex.lzm.user.const_

object ApiUrl {
    const val VISITOR_INVITE_DATA = "business/v1/user/companys/floor"
    /**
     * Shares its path with VISITOR_INVITE_SUBMIT_V2 except for the version segment, v3 here and v2
     * below.
     */
    const val VISITOR_INVITE_SUBMIT = "business/v3/visitor/invitation/records"
    const val VISITOR_INVITE_SUBMIT_V2 = "business/v2/visitor/invitation/records"

    // 实名认证
    const val IDENTIFY_AUTH = "business/v1/user/users/authInfo"

    // 登录
    const val login = "business/v2/auth/login"

    // 退出登录
    const val logout = "business/v1/auth/logout"
    /**
     * Same value as logout above.
     */
    const val LOGOUT = "business/v1/auth/logout"

    // 刷新Token
    const val refreshToken = "business/v1/auth/tokens/reset"

    // 注册
    const val register = "business/v1/user/registers"
    /**
     * Same value as register above.
     */
    const val REGISTER = "business/v1/user/registers"

    // 重置密码
    const val resetPassword = "business/v1/user/passwords"
    const val RESET_PASSWORD = "business/v1/user/passwords"

    // 上传推送ID
    const val repostCid = "business/v1/user/cids/{cid}"

    //验证
    const val verify = "business/v1/config/messages"
    /**
     * Same value as verify above.
     */
    const val VERIFY = "business/v1/config/messages"

    const val COMPANIES = "business/v2/user/auth/companys"
    const val APPLY_COMPANIES = "business/v1/user/companys/apply"
    const val SEARCH_COMPANIES = "business/v1/user/companys/search"

    // 切换公司
    const val SWITCH_COMPANY = "business/v1/user/auth/companys/{companyId}/switch"

    // 个人中心菜单
    const val USER_CENTER_MENU = "business/v2/server/menus"

    // 拜访邀请 - 拜访记录
    const val INVITE_RECORD_LIST = "business/v1/visitor/invitation/list"
    /**
     * {invitationId} must be replaced with the record's id.
     */
    const val INVITE_RECORD_DETAILS = "business/v1/visitor/invitation/detail/{invitationId}"

    // 用户认证信息
    const val USER_AUTH = "business/v1/auth/user/{userId}/companys/{companyId}"

    // 常用联系人
    const val CONTACT = "business/v2/user/enterpriseContacts"

    // 反馈建议
    const val FEED_BACK = "business/v1/info/feedback"
    /**
     * Identical to FEED_BACK, so the two requests share one path.
     */
    const val FEED_BACK_RECORD = "business/v1/info/feedback"

    //修改用户信息
    const val UPDATE_USER_INFO = "business/v1/user/app/users"

    //版本更新
    const val CHECK_UPGRADE = "business/v2/config/appVersions/appUpgrades"

    // 申请提现
    const val CHECK_WITHDRAW = "business/v1/user/check/withdraw"
    const val USER_WITHDRAW = "business/v1/user/withdraw"

    //订单统计
    const val ORDER_NUM ="ec/v1/transaction/orders/orderNum"
}
