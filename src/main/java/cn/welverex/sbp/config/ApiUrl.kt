/*
 * Collects the server request paths as string constants, each relative with no host and no leading
 * slash. Paths fall under tenant/ for account, token and project calls, sbp/commservice/v2 for
 * users and forms, sbp/tik/v2 for ticket work, and sbp/v1 or sbp/v2 patrol and inspect prefixes
 * for patrol and inspection tasks. Segments in braces name values the caller must substitute
 * before a request is made. Paths without braces are used as they stand.
 */
package cn.welverex.sbp.config

/**
 * Every member is a const val, so each string is inlined into the calling code at compile time,
 * and code that uses a path must be recompiled after the path is edited.
 */
object ApiUrl {
    /**
     * Names mix upper-case and camelCase styles, so search for both when looking for a path; some
     * tenant paths carry a version segment and these first ones do not.
     */
    const val GET_DEFAULT_PROJECT = "tenant/getDefaultProject"
    const val RESET_PASSWORD = "tenant/v2/user/passwords"//修改密码新接口
    const val USER_WITHDRAW = "tenant/withdrawProject"//退出项目

    const val entrance = "sbp/v1/sys/entrance"//获取各自应用的应用id
    const val userPosition = "sbp/commservice/v2/users/position"//是否有项目id
    const val VERIFY = "business/v1/config/messages"
    const val login = "tenant/v1/users/login"
    const val refreshToken = "tenant/v1/users/tokens"//换token

    /**
     * The {userId} placeholder must hold the id of the user being looked up; userTicketCount takes
     * the same placeholder name.
     */
    const val ticketUserInfo = "sbp/commservice/v2/users/{userId}"//查询客户信息-根据id



    const val changeUserInfo = "tenant/common/v1/user"//修改用户信息
    /** 退出 **/
    const val logout = "tenant/v1/users/logout"
    // 检查更新
    const val checkUpdate = "tenant/"
    /**
     * switchProject is this path plus a trailing {projectId}, so the two stay in step if the
     * prefix changes.
     */
    const val projects = "tenant/v1/users/projects"


    /** 项目接口 **/
    const val switchProject = "tenant/v1/users/projects/{projectId}"
    const val ossToken = "tenant/common/v1/oss/tokens"

    // 应用
    const val applicationsType = "sbp/tik/v2/statistics/companys/1/applications/app"

    // 首页列表
    const val homeApplications = "sbp/tik/v2/applications"

    // 首页
    const val homePage = "sbp/tik/v2/tickets/home"

    // 服务时间
    const val serviceTime = "sbp/v1/sys/time"

    // 工单状态统计
    const val statisticsNum = "sbp/tik/v2/statistics/companys/{companyId}"
    /**
     * Unlike statisticsNum just above, this count is keyed by {userId} rather than {companyId}.
     */
    const val userTicketCount = "sbp/tik/v2/users/{userId}/tickets/count"

    /** 公共接口 **/
    // 联系人列表
    const val contacts = "sbp/commservice/v2/users?type=1"
    /**
     * formSubmit is the shared base; formRecordInfo appends {recordId} to it, and formTemplate
     * sits beside it under templates with {templateKey}.
     */
    const val formSubmit = "sbp/commservice/v2/forms/records"
    const val formRecordInfo = "sbp/commservice/v2/forms/records/{recordId}"
    const val formTemplate = "sbp/commservice/v2/forms/templates/{templateKey}"

    /** 开单 **/
    const val statusFilterList = "sbp/tik/v2/admin/tickets/status"
    /**
     * userPage and departmentsPage fix the company segment to 1, as applicationsType does, whereas
     * statisticsNum leaves it as the {companyId} placeholder.
     */
    const val userPage = "sbp/tik/v2/statistics/companys/1/staffs"
    const val departmentsPage = "sbp/tik/v2/statistics/companys/1/departments"
    const val applicationFilterList = "sbp/tik/v2/tpps/names"
    // 发起工单
    const val ticketCreate = "sbp/tik/v2/tpps/{tppsKey}/tickets"

    /** 工单列表 **/
    const val taskCount = "sbp/tik/v2/tickets/tasks/count"
    const val ticketList = "sbp/tik/v2/tickets"

    /**
     * Differs from ticketList only by the trailing app segment.
     */
    const val ticketNewList = "sbp/tik/v2/tickets/app"

    // 工单详情
    const val ticketDetail = "sbp/tik/v2/tickets/{ticketSn}"

    // 工单轨迹
    const val ticketTraces = "sbp/tik/v2/tickets/{ticketSn}/traces"
    /**
     * Ticket-level paths such as detail, traces and actions need only {ticketSn}; task-level
     * actions below need both {ticketSn} and {taskId}.
     */
    const val ticketActions = "sbp/tik/v2/tickets/{ticketSn}/actions"


    // 工单接单
    const val accept = "sbp/tik/v2/tickets/{ticketSn}/tasks/{taskId}/actions/take"
    // 工单转办
    const val transfer = "sbp/tik/v2/tickets/{ticketSn}/tasks/{taskId}/actions/reassign"
    // 协作人选择
    const val ticketUserList = "sbp/tik/v2/tickets/{ticketSn}/tasks/{taskId}/users"
    // 工单撤回-只用于草稿箱
    const val ticketRevoke = "sbp/tik/v2/tickets/{ticketSn}/actions/revoke"
    // 撤回-不是草稿箱
    const val recall = "sbp/tik/v2/tickets/{ticketSn}/actions/recall"
    // 工单审核
    const val audit = "sbp/tik/v2/tickets/{ticketSn}/tasks/{taskId}/actions/audit"
    // 工单回退
    const val goBack = "sbp/tik/v2/tickets/{ticketSn}/tasks/{taskId}/actions/goBack"
    // 工单评价
    const val commentEva = "sbp/tik/v2/tickets/actions/evaluation"
    // 添加协作人
    const val addCollaborators = "sbp/tik/v2/tickets/{ticketSn}/tasks/{taskId}/actions/addCooperator"
    // 开始督办&督办
    const val superviseInfo = "sbp/tik/v2/tickets/{ticketSn}/tasks/actions/supervise"
    // 倒计时督办
    const val superviseCountDown = "sbp/tik/v2/tickets/{ticketSn}/supervise/countDown"
    /**
     * Like accept, transfer and audit, assign needs both placeholders filled. A request built with
     * only the ticket number leaves {taskId} literally in the path.
     */
    const val assign = "sbp/tik/v2/tickets/{ticketSn}/tasks/{taskId}/actions/assign"
    // 联系人列表
    const val contactsOrder = "sbp/tik/v2/tickets/tasks/persons"
    // 联系人列表
    const val contactsTile = "sbp/commservice/v2/users"
    // 本人，催办，协同，转办 拍完成 ,结单
    const val complete = "sbp/tik/v2/tickets/{ticketSn}/tasks/{taskId}/actions/complete"
    // 协助单完成
    const val cooperatorComplete = "sbp/tik/v2/tickets/{ticketSn}/tasks/{taskId}/actions/cooperatorComplete"
    // 我的单评论
    const val comment = "sbp/tik/v2/tickets/{ticketSn}/actions/comment"

    // 开始处理
    const val beginDeal = "sbp/tik/v2/tickets/{ticketSn}/tasks/{taskId}/actions/beginDeal"
    // 挂起
    const val hungUp = "sbp/tik/v2/tickets/{ticketSn}/tasks/{taskId}/actions/hangUp"

    // 挂起天数
    const val hungUpDays = "sbp/tik/v2/tickets/tasks//{taskId}/hungupDay"

    // 挂起取消
    const val hungDown = "sbp/tik/v2/tickets/{ticketSn}/tasks/{taskId}/actions/hungDown"

    // 流程审批
    const val applicationProcess = "sbp/tik/v2/app/applications/{applicationId}/process"

    // 订单人员列表
    const val orderUserList = "sbp/tik/v2/app/applications/{applicationId}/{type}/users"

    // 是否有未读消息
    const val ticketReadflag = "sbp/tik/v2/notify/readFlag"

    /**
     * From here the patrol paths mostly use sbp/v1/patrol. The statistics paths,
     * patrolAddressPage, patrolUserPage and patrolStatisticsNum, use sbp/v2/patrol/statistics, and
     * QR-code check-in also uses sbp/v2.
     */
    const val fetchUnDealNum = "sbp/v1/patrol/tasks/unDealNum"
    const val filterLimit = "sbp/v1/patrol/tasks/filterLimit"
    const val startPatrol = "sbp/v1/patrol/tasks/{taskId}/startPatrol"
    const val dispatchTaskCreate = "sbp/v1/patrol/tasks/create"
    const val dispatchTask = "sbp/v1/patrol/tasks/dispatchTask"
    const val patrolTaskDetail = "sbp/v1/patrol/tasks/{id}"
    const val routeList = "sbp/v1/patrol/routes/list"
    const val patrolAddressPage = "sbp/v2/patrol/statistics/point_counts"
    const val patrolUserPage = "sbp/v2/patrol/statistics/user_counts"
    const val patrolReportOrder = "sbp/v1/patrol/tasks/submitObstaclesOrder"
    const val noticePage = "sbp/v1/notice/list"
    const val patrolStatisticsNum = "sbp/v2/patrol/statistics/app_counts"
    /**
     * The {type} placeholder sits before list, so the same path serves every list type the caller
     * passes.
     */
    const val patrolPage = "sbp/v1/patrol/tasks/{type}/list"
    const val applicationsForPatrol = "sbp/v1/patrol/tasks/obstacles"
    const val patrolTaskCount = "sbp/v1/patrol/tasks/waiting_task_num"
    const val patrolReview = "sbp/v1/patrol/tasks/auditTask"
    const val receiptTask = "sbp/v1/patrol/tasks/receiptTask"
    /**
     * Holds exactly the same string as taskCount, so both constants reach the same endpoint.
     */
    const val fetchTasksCount = "sbp/tik/v2/tickets/tasks/count"
    /**
     * The hand, NFC and jump check-in paths differ only in the numeric segment 1, 2 or 3.
     * Automatic and offline check-in use named segments instead.
     */
    const val patrolHandCheckIn = "sbp/v1/patrol/tasks/1/checkIn"
    const val patrolNfcCheckIn = "sbp/v1/patrol/tasks/2/checkIn"
    const val patrolQRCodeCheckIn = "sbp/v2/patrol/tasks/qrcode/checkIn"
    const val patrolAutomaticCheckIn = "sbp/v1/patrol/tasks/automatic/checkIn"
    const val patrolOfflineCheckIn = "sbp/v1/patrol/tasks/offline/checkIn"
    const val patrolJumpCheck = "sbp/v1/patrol/tasks/3/checkIn"
    const val patrolJumpReason = "sbp/v1/patrol/tasks/skipMessageType"
    const val patrolTemList = "sbp/v1/patrol/tasks/persons"
    const val patrolTransferTask ="sbp/v1/patrol/tasks/transferTask"
    const val patrolAddCollaborator ="sbp/v1/patrol/tasks/addCollaborator"
    const val patrolHandleTask = "sbp/v1/patrol/tasks/handleTask"
    /**
     * Inspect paths begin here. Several use underscores in segments, for example
     * untreated_quantitys and device_handle, which must be kept as written.
     */
    const val fetchInspectTodoNum = "sbp/v1/inspect/tasks/untreated_quantitys"
    /**
     * Needs two placeholders, {taskId} and {deviceId}; inspectDeviceDetails below takes only
     * {taskId}.
     */
    const val inspectDeviceEnterInfo = "sbp/v1/inspect/tasks/{taskId}/devices/{deviceId}"
    const val inspectDeviceHandle = "sbp/v1/inspect/tasks/device_handle"
    const val patrolList = "sbp/v1/patrol/tasks/{id}/patrolPerson"
    const val inspectTaskCount = "sbp/v1/inspect/tasks/waiting_quantitys"
    const val inspectPage = "sbp/v1/inspect/tasks"
    const val inspectDispatchTask = "sbp/v1/inspect/tasks/dispatch"
    const val inspectDeviceDetails = "sbp/v1/inspect/tasks/{taskId}/device"
    const val inspectDevices = "sbp/v1/inspect/tasks/devices"
    /**
     * inspectTaskDetail, inspectReceiptTask and inspectorList all take the task under the generic
     * {id} placeholder.
     */
    const val inspectTaskDetail = "sbp/v1/inspect/tasks/{id}"
    const val inspectReceiptTask = "sbp/v1/inspect/tasks/{id}/receipt"
    const val inspectHandleTask = "sbp/v1/inspect/tasks/handle"
    const val inspectReportOrder = "sbp/v1/inspect/tasks/obstacles_orders"
    const val inspectorList = "sbp/v1/inspect/tasks/{id}/persons"
    const val inspectReview = "sbp/v1/inspect/tasks/audit"
    const val inspectTransferTask = "sbp/v1/inspect/tasks/deliver"
    const val inspectAddCollaborator = "sbp/v1/inspect/tasks/coordinations"
    /**
     * Lives under the patrol prefix although it sits among the inspect paths.
     */
    const val projectList = "sbp/v1/patrol/building"
    /**
     * Here {id} fills the groups segment, not a task.
     */
    const val inspectFilterDevice = "sbp/v1/inspect/groups/{id}/types"
    const val filterCondition = "sbp/v1/inspect/tasks/status"
    //巡更跳过理由模板
    const val patrolReplyTemplateList = "sbp/v1/patrol/replyTemplate/getList"
    //巡更轨迹线图
    const val patrolTasksRouteList = "sbp/v1/patrol/tasks/routeList"
    /**
     * Takes no placeholder, so any point is identified outside the path.
     */
    const val patrolPointDetails = "sbp/v1/patrol/tasks/pointDetail"
    /**
     * The one ticket path with {actionKey}; it returns the quick-reply entries for whatever action
     * key is substituted.
     */
    const val replyTemplateList = "sbp/tik/v2/tickets/quickReply/{actionKey}"

}
