/*
 * Collects the route strings for the sbp group's screens and one service as compile-time
 * constants, each beginning with /sbp/ and no two sharing a value. The object holds no state and
 * has no methods, so no call order applies. Because const val values are inlined where they are
 * read, a changed string reaches another module only once that module is recompiled.
 */
package cn.welverex.lzm.common.route

object SbpPath {

    /**
     * Each value is the group /sbp/ plus a last segment, here SbpMessageAty; constant names and
     * last segments are not always built the same way, so read the string, not the name.
     */
    const val MESSAGE_ATY = "/sbp/SbpMessageAty"
    const val SBP_EDIT_PHOTO_ATY = "/sbp/SbpEditPhotoAty"


    /**
     * 配发任务搜索页面
     */
    const val SEND_SEARCH_ATY = "/sbp/SendSearchAty"

    /**
     * 移动端项目模块
     */
    const val SBP_KANBAN_PROJECT = "/sbp/KanbanProjectActivity"
    /**
     * TemporaryProActivity and TemporaryRouteActivity differ only after Temporary, so the two are
     * easy to swap by mistake.
     */
    const val SBP_TEMPORARY_PRO = "/sbp/TemporaryProActivity"
    const val SBP_TEMPORARY_ROUTE = "/sbp/TemporaryRouteActivity"


    const val SBP_SUPERVISE_ATY = "/sbp/SuperviseAty"

    /**
     * The value keeps the Sbp prefix that the filter and search neighbours below lack.
     */
    const val TO_DO_ATY = "/sbp/SbpToDoAty"
    //待办筛选页
    const val TO_DO_FILTER_ATY = "/sbp/ToDoFilterAty"
    //待办搜索页
    const val TO_DO_SEARCH_ATY = "/sbp/ToDoSearchAty"
    /**
     * SbpSendAty is distinct from SendSearchAty near the top; the two do not share a last segment.
     */
    const val MY_SEND_ATY = "/sbp/SbpSendAty"

    /**
     * 手动转派任务
     */
    const val SBP_RE_ASSIGN_ATY = "/sbp/ReAssignAty"
    /**
     * Separate from SBP_PATROL_RE_ASSIGN_CONFIRM_ATY, whose value is PatrolReAssignConfirmAty.
     */
    const val SBP_RE_ASSIGN_CONFIRM_ATY = "/sbp/ReAssignConfirmAty"

    /**
     * 巡查
     */
    //巡查
    const val SBP_PATROL_ATY = "/sbp/SbpPatrolAty"
    //临时巡查任务
    const val SBP_PATROL_TEM_TASK_ATY = "/sbp/SbpTemPatrolTaskAty"
    //巡查筛选页
    const val SBP_PATROL_FILTER_ATY = "/sbp/SbpPatrolFilterAty"
    //巡查搜索页
    const val SBP_PATROL_SEARCH_ATY = "/sbp/SbpPatrolSearchAty"
    //巡查任务详情
    const val SBP_PATROL_DETAIL_ATY = "/sbp/PatrolDetailAty"
    //巡检点详情
    const val SBP_PATROL_POINT_DETAIL_ATY = "/sbp/PatrolPointDetailAty"

    //配发任务
    const val SBP_PATROL_ASSIGN_ATY = "/sbp/PatrolAssignAty"
    //配发巡查人员
    const val SBP_PATROL_ASSIGN_USER_ATY = "/sbp/PatrolAssignUserAty"
    //配发人员核查
    const val SBP_PATROL_ASSIGN_USER_ATY_CHECK = "/sbp/PatrolAssignUserCheckAty"

    //巡查完成过程
    const val SBP_PATROL_COMPLETE_PROCESS_ATY = "/sbp/PatrolCompleteProcessAty"
    //巡查审核
    const val SBP_PATROL_AUDIT_ATY = "/sbp/PatrolAuditAty"
    //合作方确认
    const val SBP_PATROL_COOPERATOR_CONFIRM_ATY = "/sbp/PatrolCooperatorConfirmAty"
    //任务转派确认
    const val SBP_PATROL_RE_ASSIGN_CONFIRM_ATY = "/sbp/PatrolReAssignConfirmAty"


    /**
     * 勘察
     */
    //勘察
    const val SBP_INSPECT_ATY = "/sbp/SbpInspectAty"

    //任务筛选页
    const val SBP_INSPECT_FILTER_ATY = "/sbp/SbpInspectFilterAty"
    //任务搜索页
    const val SBP_INSPECT_SEARCH_ATY = "/sbp/SbpInspectSearchAty"
    //任务详情
    const val SBP_INSPECT_DETAIL_ATY = "/sbp/InspectDetailAty"
    //勘察记录页
    const val SBP_INSPECT_RESULT_ATY = "/sbp/InspectResultAty"

    //配发任务
    const val SBP_INSPECT_ASSIGN_ATY = "/sbp/InspectAssignAty"

    //完成过程
    const val SBP_INSPECT_COMPLETE_PROCESS_ATY = "/sbp/InspectCompleteProcessAty"
    //审核
    const val SBP_INSPECT_AUDIT_ATY = "/sbp/InspectAuditAty"

    //进入隐患排查列表页
    const val SBP_INSPECT_DEVICE_LIST_ATY = "/sbp/InspectDeviceListAty"
    //进入设备搜索页面
    const val SBP_INSPECT_DEVICE_SEARCH_ATY = "/sbp/InspectDeviceSearchAty"
    //进入设备详情
    const val SBP_INSPECT_DEVICE_DETAIL_ATY = "/sbp/InspectDeviceDetailAty"


    //受监督单位不到场处罚单
    const val SBP_SIGN_BY_PHOTO_ATY = "/sbp/SignByPhotoAty"
    /**
     * Pairs with SBP_COPY_SEARCH_ATY further down, whose last segment ends in Act rather than Aty.
     */
    const val COPY_ATY = "/sbp/SbpCopyAty"

    /**
     * 任务处理页面
     */
    const val SBP_HANDLE_ATY = "/sbp/SbpHandleAty"

    //通信录模块
    const val ADDRESS_BOOK_ATY = "/sbp/AddressBookAty"
    //我的消息页面
    const val MESSAGE_CENTER_ATY = "/sbp/SbpMessageCenterAty"
    /**
     * Lives under /sbp/, so it is a different string from UserPath.MY_INFO under /user/.
     */
    const val PERSON_INFO_ATY = "/sbp/PersonInfoAty"
    //任务搜索
    const val SBP_HANDLE_SEARCH_ATY = "/sbp/SbpHandleSearchAty"

    /**
     * 工单详情
     */
    const val SBP_ORDER_DETAIL_ATY = "/sbp/SbpOrderDetailAty"

    /**
     * 工单处理
     */
    const val SBP_ORDER_HANDLE_ATY = "/sbp/OrderHandleAty"

    /**
     * 挂起
     */
    const val SBP_HANG_UP_ATY = "/sbp/SbpHangUpAty"


    /**
     * 配发
     */
    //选择配发用户
    const val SBP_USERS_ATY = "/sbp/SbpUsersAty"


    /**
     * 完成
     */
    //受理单位/协办人配发
    const val SBP_COOPERATOR_HANDLE_ATY = "/sbp/CooperatorHandleAty"
    //受理单位/协办人确认
    const val SBP_COOPERATOR_CONFIRM_ATY = "/sbp/CooperatorConfirmAty"
    /**
     * The unprefixed CompleteProcessAty; patrol and inspect have their own values above.
     */
    const val SBP_COMPLETE_PROCESS_ATY = "/sbp/CompleteProcessAty"

    /**
     * 审核
     */
    const val SBP_AUDIT_ATY = "/sbp/AuditAty"

    /**
     * 常用地址页面
     */
    const val ADDRESS_BOOK_ATY_NEW = "/sbp/SbpUserBooksActivity"

    /**
     * 圈子
     */
    const val SBP_DYNAMIC = "/sbp/Dynamic"

    /**
     * 转单
     */
    const val SBP_FALLBACK_ATY = "/sbp/SbpFallbackAty"

    /**
     * 退出/更换项目
     */
    const val SWITCH_PROJECT_ATY = "/sbp/SwitchProjectAty"
    /**
     * HomeSearchAty is one of several search routes here, each with its own last segment.
     */
    const val HOME_SEARCH_ATY = "/sbp/HomeSearchAty"

    /**
     * 创建工单入口
     */
    const val SBP_CREATE_ORDER_TYPE_ATY = "/sbp/SbpOrderTypeActivity"

    /**
     * 快速上报
     */
    const val SBP_QUICK_REPORT_ATY = "/sbp/QuickReportAty"
    /**
     * Its value has no Sbp prefix, unlike the create-order route after it.
     */
    const val NFC_NOTICE_ATY = "/sbp/NfcNoticeAty"

    /**
     * 创建工单
     */
    const val SBP_CREATE_ORDER_ATY = "/sbp/SbpCreateOrderAty"

    /**
     * 评论
     */
    const val SBP_COMMENT_ATY = "/sbp/SbpCommentAty"

    /**
     * 审核意见
     */
    const val SBP_HANDLE_OPINION_ATY = "/sbp/HandleOpinionAty"

    /**
     * 预览转交人员列表页
     */
    const val SBP_HANDLE_USER_LIST_ATY = "/sbp/HandleUserListAty"
    /**
     * Ends in Act, while every other value here ends in Aty or Activity except Dynamic and
     * token_service.
     */
    const val SBP_COPY_SEARCH_ATY = "/sbp/SbpCopySearchAct"
    const val SBP_EVALUATION_ATY = "/sbp/SbpEvaluationActivity"



    //修改密码
    const val UPDATE_PWD = "/sbp/SbpUpdatePwdActivity"

    //设置页
    const val SETTINGS_ATY = "/sbp/SettingsAty"

    // 更换姓名
    const val CHANGE_NAME_ATY = "/sbp/ChangeNameAty"

    // 蓝牙
    const val BLUE_TOOTH_PAGE = "/sbp/BluetoothAty"

    // 实验中心
    const val LAB_PAGE = "/sbp/LabAty"

    // 登录页面
    const val LOGIN_PAGE = "/sbp/LoginActivity"

    // 发送任务搜搜页面
    const val NAME_SEARCH_ATY = "/sbp/NameSearchAty"

    // 发送任务搜搜页面
    const val NAME_SEARCH_NEW_ATY = "/sbp/NameSearchNewAty"

    // 发送任务搜搜页面……对讲专用
    const val NAME_SEARCH_RADIO_ATY = "/sbp/NameSearchRadioNewAty"

    // 通讯录页面……对讲专用
    const val ADDRESS_RADIO_ATY_NEW = "/sbp/SbpUserRadioActivity"

    // 注销登录页面
    const val LOGIN_OUT_SERVICE = "/sbp/LoginOutServiceActivity"
    /**
     * LOGIN_OUT_CODE and LOGIN_OUT_SUCCESS use SbpLoginService segments, while LOGIN_OUT_SERVICE
     * above uses LoginOutService; the similarly named UserPath routes live under /user/.
     */
    const val LOGIN_OUT_CODE = "/sbp/SbpLoginServiceCodeActivity"
    const val LOGIN_OUT_SUCCESS = "/sbp/SbpLoginServiceSuccessActivity"

    /**
     * The only value in this object written in lower case with an underscore, naming a service
     * rather than a screen.
     */
    const val TOKEN_SERVICE = "/sbp/token_service"
}
