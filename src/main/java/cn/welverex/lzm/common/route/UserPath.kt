package cn.welverex.lzm.common.route

/**
 * 身份认证 Module
 */
object UserPath {


    /**
     * 个人中心
     */
    const val USER_CENTER = "/user/mine"

    /**
     * 个人中心: 不展示 ***
     *   一期  --s
     *   测试 --ces
     *   客户端 --s
     */
    const val USER_CENTER_CES = "/user/mine_ces"

    /**
     *   二期  --caca
     *   测试 --caca_qa
     *   客户端 --caca
     */
    const val USER_CENTER_WITHOUT_POINTS = "/user/mine_without_points"


    /**
     * 设置页面
     */
    const val SETTINGS = "/user/settings"

    /**
     * 用户登录
     */
    const val LOGIN = "/user/login"


    /**
     * 注册页面
     */
    const val USER_REGISTER = "/user/RegisterActivity"

    /**
     * 注册下一步
     */
    const val USER_REGISTER_NEXT = "/user/RegisterNextActivity"

    /**
     * 登录找回登录密码
     */
    const val USER_FORGET_PASSWORD = "/user/ForgetPwActivity"

    /**
     * 没有公司，人员审核失败
     */
    const val IDENTITY_UN_CERTIFICATION = "/user/IdentifyUnauthenActivity"

    /**
     * 没有公司，人员审核成功
     */
    const val IDENTITY_CERTIFICATION = "/user/IdentifyAuthenActivity"

    /**
     * 查看云端用户身份认证信息
     */
    const val USER_IDENTITY_VIEW_PICTURE = "/user/ViewPictureActivity"

    /**
     * 关于页面
     */
    const val ABOUT = "/user/about"

    /**
     * 邀约访客
     */
    const val USER_VISITOR = "/user/VisitorInviteActivity"

    /**
     * 邀约详情
     */
    const val USER_INVITE_DETAILS = "/user/VisitorInviteDetailsActivity"

    /**
     * 预约明细
     */
    const val USER_INVITE_RECORD = "/user/VisitorInviteRecordActivity"

    /**
     * 板块名称：消息列表
     */
    const val USER_MSG_LIST = "/user/MsgListActivity"

    /**
     * 板块名称：消息中心
     */
    const val USER_MSG_CENTER = "/user/MsgCenterActivity"

    /**
     * 申请加入公司
     */
    const val USER_APPLY_JOIN_COMPANY = "/user/ApplyJoinCompanyActivity"

    /**
     * 切换公司
     */
    const val USER_CHOOSE_COMPANY = "/user/ChooseCompanyActivity"


    /**
     * 审核不通过原因
     */
    const val USER_ADMINISTRATOR_REVIEW = "/user/UserAuthActivity"


    /**
     * 联系人列表
     */
    const val CONTACT_LIST = "/user/ContactListActivity"
    //APP更新
    const val UPDATE = "/user/update"
    //申请加入公司
    const val MINE_COMPANY_IDENTIFY = "/user/CompanyIdentifyActivity"
    //修改基本信息
    const val MY_INFO = "/user/MyInfoActivity"
    //反馈
    const val FEED_BACK = "/user/FeedBackActivity"
    //反馈记录
    const val FEED_BACK_RECORD = "/user/FeedBackRecordActivity"

    /**
     * 登录服务对接——鉴权接入码
     */
    const val LOGOUT_SERVICE_CODE = "/user/LoginServiceCodeActivity"

    /**
     * 登录服务对接——鉴权失败
     */
    const val LOGOUT_SERVICE_ERROR = "/user/LogoutServiceErrorActivity"

    /**
     * 登录服务对接——鉴权成功
     */
    const val LOGOUT_SERVICE_SUCCESS = "/user/LoginServiceSuccessActivity"


    /**
     * 登录服务对接
     */
    const val LOGOUT_SERVICE = "/user/LogoutServiceActivity"

    /**
     * 企业认证服务
     */
    const val AUTH_COMPANY_SERVICE = "/user/UserAuthServiceImpl"


    /**
     * 请求用户登录
     */
    @Deprecated("仅可用于储能3.0.34以下版本升级到3.0.34版本时使用 或泰然1.6.14及以下版本升级__待定__")
    const val REQUEST_LOGIN = "/user/request_login"

    /**
     * App更新服务
     */
    const val USER_APP_UPDATE_SERVICE_IMPL = "/user/AppUpdateServiceImpl"


}
