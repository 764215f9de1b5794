/*
 * Declares the app's HTTP API as a Retrofit interface. Each method maps to one endpoint: its
 * annotation gives the verb and relative path, and its parameters fill path segments, query
 * strings or the request body. Every method returns an unexecuted Call wrapping a NetResp of the
 * payload type, so the caller decides whether to run it synchronously or enqueue it. Login,
 * project switching, tokens and account calls sit under tenant/. Tickets sit under sbp/tik/v2,
 * patrol under sbp/v1 and sbp/v2 patrol paths, inspection under sbp/v1/inspect, and forms and
 * users under sbp/commservice/v2.
 */
package cn.welverex.sbp.service

import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.data.bean.OssToken
import cn.welverex.lzm.connector.form.FormSubmitEntity
import cn.welverex.lzm.connector.form.FormTemplateDetailEntity
import cn.welverex.sbp.bean.LoginResp
import cn.welverex.sbp.bean.SbpProject
import cn.welverex.sbp.bean.SbpUpdateProjectBean
import cn.welverex.sbp.bean.UpdateGradeModel
import cn.welverex.sbp.bean.dynamic.NoticePageBean
import cn.welverex.sbp.bean.home.ApplicationFilterBean
import cn.welverex.sbp.bean.home.HomeApplication
import cn.welverex.sbp.bean.home.HomePageBean
import cn.welverex.sbp.bean.home.SbpHomeTaskBean
import cn.welverex.sbp.bean.home.StatusFilterBean
import cn.welverex.sbp.bean.home.TasksCountBean
import cn.welverex.sbp.bean.home.TicketEntity
import cn.welverex.sbp.bean.home.inspect.InspectDeviceDetailsBean
import cn.welverex.sbp.bean.home.inspect.InspectDeviceEnterBean
import cn.welverex.sbp.bean.home.inspect.InspectDeviceFilterBean
import cn.welverex.sbp.bean.home.inspect.InspectDeviceListBean
import cn.welverex.sbp.bean.home.inspect.InspectPageBean
import cn.welverex.sbp.bean.home.inspect.InspectTaskDetailBean
import cn.welverex.sbp.bean.home.inspect.SbpInspectFilterBean
import cn.welverex.sbp.bean.home.order.ApplicationProcessBean
import cn.welverex.sbp.bean.home.order.OrderCreateResultBean
import cn.welverex.sbp.bean.home.order.SuperviseInfoBean
import cn.welverex.sbp.bean.home.order.TicketActionsBean
import cn.welverex.sbp.bean.home.order.TicketDetailBean
import cn.welverex.sbp.bean.home.order.TicketHandlerBean
import cn.welverex.sbp.bean.home.order.TicketHandlerUserEntity
import cn.welverex.sbp.bean.home.order.TicketSuperviseCountDownBean
import cn.welverex.sbp.bean.home.order.TicketTracesBean
import cn.welverex.sbp.bean.home.patrol.CheckInBean
import cn.welverex.sbp.bean.home.patrol.PatrolHandleResultBean
import cn.welverex.sbp.bean.home.patrol.PatrolPageBean
import cn.welverex.sbp.bean.home.patrol.PatrolReplyTemplateBean
import cn.welverex.sbp.bean.home.patrol.PatrolTaskInfoBean
import cn.welverex.sbp.bean.home.patrol.SbpPatrolFilterBean
import cn.welverex.sbp.bean.home.patrol.SbpPatrolJumpReason
import cn.welverex.sbp.bean.home.patrol.SbpPatrolPointDetails
import cn.welverex.sbp.bean.home.patrol.SbpPatrolTaskRouterList
import cn.welverex.sbp.bean.kanban.ClassificationBean
import cn.welverex.sbp.bean.kanban.DepartmentsBean
import cn.welverex.sbp.bean.kanban.PatrolStatisicsBean
import cn.welverex.sbp.bean.kanban.PatropHomeBean
import cn.welverex.sbp.bean.kanban.StatisticsBean
import cn.welverex.sbp.bean.kanban.UserBean
import cn.welverex.sbp.bean.mine.AddressBookBean
import cn.welverex.sbp.bean.mine.ContactSearchBean
import cn.welverex.sbp.bean.mine.SearchBookBean
import cn.welverex.sbp.bean.mine.TicketUserInfo
import cn.welverex.sbp.bean.temporary.TeamporaryProEntity
import cn.welverex.sbp.bean.temporary.TemporaryRouterEntity

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface SbpService {
    /***
     * 业主端项目列表
     */
    @GET("tenant/v1/users/projects")
    fun fetchProjects(): Call<NetResp<MutableList<SbpProject>>>

    /**
     * Pages through inspection tasks. type, pageNum and pageSize are always sent, while status,
     * taskSn, startTime and endTime are dropped when null. For example, inspectPage(1, 1, 20,
     * null, null, null, null) requests sbp/v1/inspect/tasks?type=1&pageNum=1&pageSize=20. The same
     * type query is also the only argument of filterCondition, which returns the filter options
     * keyed by name. The page arrives as a ListResponse of InspectPageBean inside NetResp.
     */
    @GET("sbp/v1/inspect/tasks")
    fun inspectPage(
        @Query("type") type: Int,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
        @Query("status") status: Int?,
        @Query("taskSn") taskSn: String?,
        @Query("startTime") startTime: Long?,
        @Query("endTime") endTime: Long?
    ): Call<NetResp<ListResponse<InspectPageBean>>>

    /**
     * 筛选条件获取
     */
    @GET("sbp/v1/inspect/tasks/status")
    fun filterCondition(@Query("type") type: Int): Call<NetResp<Map<String, List<SbpInspectFilterBean>>>>

    /**
     * 获取巡检任务详情
     */
    @GET("sbp/v1/inspect/tasks/{id}")
    fun inspectTaskDetail(
        @Path("id") id: String
    ): Call<NetResp<InspectTaskDetailBean>>

    /***
     *  切换项目
     */
    @PUT("tenant/v1/users/projects/{projectId}")
    fun switchProject(@Path("projectId") projectId: Int): Call<NetResp<LoginResp>>

    /*** 登录 */
    @POST("tenant/v1/users/login")
    fun login(@Body requestBody: RequestBody): Call<NetResp<LoginResp>>

    /*** 退出登录 */
    @POST("tenant/v1/users/logout")
    fun logout(): Call<NetResp<Any>>

    /*** 检查更新 */
    @GET("tenant/")
    fun checkUpdate(
        @Query("app") app: Int = 31,
        @Query("sourceVersion") sourceVersion: String,
        @Query("appearType") appearType: Int = 1
    ): Call<NetResp<UpdateGradeModel>>

    /***token刷新*/
    @PUT("tenant/v1/users/tokens")
    fun refreshToken(@Body token: Map<String, String>): Call<NetResp<String>>

    /**
     * Sends a GET with no path, query or body arguments. The result is an OssToken wrapped in
     * NetResp, and each use needs a fresh Call from this method.
     */
    @GET("tenant/common/v1/oss/tokens")
    fun ossToken(): Call<NetResp<OssToken>>

    /*** 校验 */
    @POST("business/v1/config/messages")
    fun verify(@Body requestBody: RequestBody): Call<NetResp<Map<String, Any>>>

    /**
     * 列表查询
     */
    @GET("sbp/tik/v2/tickets")
    fun ticketList(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
        @Query("taskStage") taskStage: String? = null,
        @Query("notifyType") notifyType: String? = null,
        @Query("applicationKey") applicationKey: String? = null,
        @Query("keyword") keyword: String? = null,
        @Query("owner") owner: Int? = null,//1 我提交的 我发起的工单  2 分配给我的
        @Query("ticketStatus") ticketStatus: Int? = null,
        @Query("readFlag") readFlag: String? = null
    ): Call<NetResp<ListResponse<TicketEntity>>>

    /**
     * 首页搜索
     */
    @GET("sbp/tik/v2/tickets")
    fun searchHome(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
        @Query("keyword") keyword: String
    ): Call<NetResp<ListResponse<TicketEntity>>>

    /**
     * 列表查询
     */
    @GET("sbp/tik/v2/tickets/app")
    fun ticketNewList(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
        @Query("taskStage") taskStage: String? = null,
        @Query("applicationKey") applicationKey: String? = null,
        @Query("keyword") keyword: String? = null,
        @Query("ticketStatus") ticketStatus: Int? = null,
        @Query("readFlag") readFlag: String? = null
    ): Call<NetResp<ListResponse<TicketEntity>>>

    /**
     * 首页
     */
    @GET("sbp/tik/v2/tickets/home")
    fun homePage(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int
    ): Call<NetResp<ListResponse<HomePageBean>>>

    /**
     * 首页统计数字
     */
    @GET("sbp/tik/v2/tickets/tasks/count")
    fun fetchTasksCount(): Call<NetResp<TasksCountBean>>

    /***
     *  工单详情
     */
    @GET("sbp/tik/v2/tickets/{ticketSn}")
    fun ticketDetail(@Path("ticketSn") ticketSn: String): Call<NetResp<TicketDetailBean>>

    /***
     *  工单轨迹
     */
    @GET("sbp/tik/v2/tickets/{ticketSn}/traces")
    fun ticketTraces(@Path("ticketSn") ticketSn: String): Call<NetResp<TicketTracesBean>>

    /***
     *  详情里按钮
     */
    @GET("sbp/tik/v2/tickets/{ticketSn}/actions")
    fun ticketActions(@Path("ticketSn") ticketSn: String): Call<NetResp<TicketActionsBean>>

    /**
     * 获取工单处理人列表
     * ticketSn 工单sn号
     * taskId 获取taskId
     */
    @GET("sbp/tik/v2/tickets/{ticketSn}/tasks/{taskId}/users")
    fun ticketUserList(
        @Path("ticketSn") ticketSn: String,
        @Path("taskId") taskId: String,
        @Query("userType") userType: Int = 1
    ): Call<NetResp<List<TicketHandlerBean>>>

    /**
     * 工单创建时获取人员列表
     */
    @GET("sbp/tik/v2/app/applications/{applicationId}/{type}/users")
    fun orderUserList(@Path("applicationId") applicationId: String, @Path("type") type: String): Call<NetResp<List<TicketHandlerBean>>>

    /**
     * 催单倒计时
     * ticketSn 工单sn号
     */
    @GET("sbp/tik/v2/tickets/{ticketSn}/supervise/countDown")
    fun superviseCountDown(@Path("ticketSn") ticketSn: String): Call<NetResp<TicketSuperviseCountDownBean>>

    /**
     * 抢单
     * ticketSn 订单号
     * taskId 抢单taskId
     */
    @PUT("sbp/tik/v2/tickets/{ticketSn}/tasks/{taskId}/actions/take")
    fun accept(@Path("ticketSn") ticketSn: String, @Path("taskId") taskId: String): Call<NetResp<Map<String, Boolean>>>

    /**
     * 开始处理
     * ticketSn订单号
     * taskId 抢单taskId
     */
    @PUT("sbp/tik/v2/tickets/{ticketSn}/tasks/{taskId}/actions/beginDeal")
    fun beginDeal(@Path("ticketSn") ticketSn: String, @Path("taskId") taskId: String): Call<NetResp<Map<String, Boolean>>>

    /**
     * 协作人完成
     * ticketSn 订单号
     * taskId 抢单taskId
     * body 详情输入框
     */
    @PUT("sbp/tik/v2/tickets/{ticketSn}/tasks/{taskId}/actions/cooperatorComplete")
    fun cooperatorComplete(
        @Path("ticketSn") ticketSn: String,
        @Path("taskId") taskId: String,
        @Body body: RequestBody
    ): Call<NetResp<Map<String, Boolean>>>

    /**
     * 完成
     * ticketSn 订单号
     * taskId 抢单taskId
     * body 详情输入框
     */
    @PUT("sbp/tik/v2/tickets/{ticketSn}/tasks/{taskId}/actions/complete")
    fun complete(
        @Path("ticketSn") ticketSn: String,
        @Path("taskId") taskId: String,
        @Body body: RequestBody
    ): Call<NetResp<Map<String, Boolean>>>

    /**
     * 添加协作人
     * ticketSn 订单号
     * taskId 抢单taskId
     * body 详情输入框
     */
    @PUT("sbp/tik/v2/tickets/{ticketSn}/tasks/{taskId}/actions/addCooperator")
    fun addCollaborators(
        @Path("ticketSn") ticketSn: String,
        @Path("taskId") taskId: String,
        @Body body: RequestBody
    ): Call<NetResp<Map<String, Boolean>>>

    /**
     * 指派
     * ticketSn 订单号
     * taskId 抢单taskId
     * body 详情输入框
     */
    @PUT("sbp/tik/v2/tickets/{ticketSn}/tasks/{taskId}/actions/assign")
    fun assign(
        @Path("ticketSn") ticketSn: String,
        @Path("taskId") taskId: String,
        @Body body: RequestBody
    ): Call<NetResp<Map<String, Boolean>>>

    /**
     * 审核
     * ticketSn 订单号
     * taskId 抢单taskId
     * body 详情输入框
     */
    @PUT("sbp/tik/v2/tickets/{ticketSn}/tasks/{taskId}/actions/audit")
    fun audit(
        @Path("ticketSn") ticketSn: String,
        @Path("taskId") taskId: String,
        @Body body: RequestBody
    ): Call<NetResp<Map<String, Boolean>>>

    /**
     * 转派
     * ticketSn 订单号
     * taskId 抢单taskId
     * body 详情输入框
     */
    @PUT("sbp/tik/v2/tickets/{ticketSn}/tasks/{taskId}/actions/reassign")
    fun transfer(
        @Path("ticketSn") ticketSn: String,
        @Path("taskId") taskId: String,
        @Body body: RequestBody
    ): Call<NetResp<Map<String, Boolean>>>

    /**
     * 退回
     * ticketSn 订单号
     * taskId 抢单taskId
     * body 详情输入框
     */
    @PUT("sbp/tik/v2/tickets/{ticketSn}/tasks/{taskId}/actions/goBack")
    fun goBack(
        @Path("ticketSn") ticketSn: String,
        @Path("taskId") taskId: String,
        @Body body: RequestBody
    ): Call<NetResp<Map<String, Boolean>>>

    /**
     * 评价
     * body 详情输入框
     */
    @PUT("sbp/tik/v2/tickets/actions/evaluation")
    fun commentEvaluation(@Body body: RequestBody): Call<NetResp<Map<String, Boolean>>>

    /**
     * 催单
     */
    @PUT("sbp/tik/v2/tickets/{ticketSn}/tasks/actions/supervise")
    fun supervise(
        @Path("ticketSn") ticketSn: String,
        @Body body: RequestBody
    ): Call<NetResp<Map<String, Boolean>>>

    /**
     * 催单详情
     */
    @GET("sbp/tik/v2/tickets/{ticketSn}/tasks/actions/supervise")
    fun superviseInfo(@Path("ticketSn") ticketSn: String): Call<NetResp<SuperviseInfoBean>>

    /**
     * Sends a GET with no arguments to sbp/v1/sys/entrance. The reply is parsed as
     * SbpHomeTaskBean, the same payload type that fetchTaskCount reads from the ticket task-count
     * path, so a change to that bean affects both calls.
     */
    @GET("sbp/v1/sys/entrance")
    fun fetchEntrance(): Call<NetResp<SbpHomeTaskBean>>

    /**
     * 服务器时间
     */
    @GET("sbp/v1/sys/time")
    fun serviceTime(): Call<NetResp<Long>>

    /**
     * 设置留言/回复
     * type: 1 回复， 2：留言
     * ticketSn 订单号
     * body 详情输入框
     */
    @PUT("sbp/tik/v2/tickets/{ticketSn}/actions/comment")
    fun comment(
        @Path("ticketSn") ticketSn: String,
        @Body body: RequestBody,
    ): Call<NetResp<Map<String, Boolean>>>

    /**
     * 快捷回复列表
     */
    @GET("sbp/tik/v2/tickets/quickReply/{actionKey}")
    fun replyTemplateList(@Path("actionKey") actionKey: String): Call<NetResp<List<String>>>

    /**
     * 撤回
     * ticketSn 订单号
     */
    @PUT("sbp/tik/v2/tickets/{ticketSn}/actions/revoke")
    fun ticketRevoke(@Path("ticketSn") ticketSn: String): Call<NetResp<Map<String, Boolean>>>

    /**
     * 作废
     * ticketSn 订单号
     */
    @PUT("sbp/tik/v2/tickets/{ticketSn}/actions/recall")
    fun recall(
        @Path("ticketSn") ticketSn: String,
    ): Call<NetResp<Map<String, Boolean>>>

    /**
     * 创建工单
     * tppsKey 应用ID
     * body 详情输入框
     */
    @POST("sbp/tik/v2/tpps/{tppsKey}/tickets")
    fun ticketCreate(
        @Path("tppsKey") tppsKey: String,
        @Body body: RequestBody,
    ): Call<NetResp<OrderCreateResultBean>>

    /**
     * 未读消息
     * ticketSn 订单号
     */
    @PUT("sbp/tik/v2/notify/readFlag")
    fun ticketReadNum(
        @Query("ticketSn") ticketSn: String? = null,
    ): Call<NetResp<Int>>

    /**
     * 首页应用筛选条件
     */
    @GET("sbp/tik/v2/tpps/names")
    fun applicationFilterList(): Call<NetResp<MutableList<ApplicationFilterBean>>>

    /**
     * 状态筛选
     */
    @GET("sbp/tik/v2/admin/tickets/status")
    fun statusFilterList(): Call<NetResp<MutableList<StatusFilterBean>>>

    /**
     * 获取处理流程
     * applicationId 应用id
     */
    @GET("sbp/tik/v2/app/applications/{applicationId}/process")
    fun applicationProcess(@Path("applicationId") applicationId: String): Call<NetResp<ApplicationProcessBean>>

    /**
     * 获取工单前置表单
     * templateKey 应用id
     */
    @GET("sbp/commservice/v2/forms/templates/{templateKey}")
    fun formTemplate(
        @Path("templateKey") templateKey: String,
    ): Call<NetResp<FormTemplateDetailEntity>>

    /**
     * 提交表单
     */
    @POST("sbp/commservice/v2/forms/records")
    fun formSubmit(@Body body: RequestBody): Call<NetResp<Int>>

    /**
     * 获取表单内容
     */
    @GET("sbp/commservice/v2/forms/records/{recordId}")
    fun formRecordInfo(@Path("recordId") recordId: String): Call<NetResp<FormSubmitEntity>>

    /**
     * 获取修改者的身份
     */
    @GET("sbp/commservice/v2/users/position")
    fun userPosition():Call<NetResp<Map<String, String>>>

    /***
     *  通讯录列表
     */
    @GET("sbp/commservice/v2/users?type=1")
    fun contacts():Call<NetResp<AddressBookBean>>

    /***
     * 通讯录搜索
     */
    @GET("sbp/commservice/v2/users")
    fun contactsTile(@Query("type") type:Int = 1,@Query("realname") realname:String?=null):Call<NetResp<ContactSearchBean>>

    /***
     * 搜索通讯录(加减成员）
     */
    @GET("sbp/tik/v2/tickets/tasks/persons")
    fun searchTile(@Query("name")name:String?=null,@Query("isOrganizational")isOrganizational:Int=2):Call<NetResp<SearchBookBean>>

    /***
     * 通讯录(加减成员）
     */
    @GET("sbp/tik/v2/tickets/tasks/persons")
    fun contactsOrder(@Query("isOrganizational")isOrganizational:Int= 1):Call<NetResp<AddressBookBean>>

    /***
     *  获取登陆人头像昵称
     */
    @GET("sbp/commservice/v2/users/{userId}")
    fun ticketUserInfo(@Path("userId") userId: String): Call<NetResp<TicketUserInfo>>

    /***
     *  修改信息
     */
    @PUT("tenant/common/v1/user")
    fun changeUserInfo(@Query("userName") userName: String, @Query("gender") gender: Int): Call<NetResp<Any>>

    /**
     * 挂起
     */
    @PUT("sbp/tik/v2/tickets/{ticketSn}/tasks/{taskId}/actions/hangUp")
    fun hungUp(@Path("ticketSn") ticketSn: String, @Path("taskId") taskId: String, @Body body: RequestBody): Call<NetResp<Map<String, Boolean>>>

    /**
     * 取消挂起
     */
    @PUT("sbp/tik/v2/tickets/{ticketSn}/tasks/{taskId}/actions/hungDown")
    fun hungDown(@Path("ticketSn") ticketSn: String, @Path("taskId") taskId: String): Call<NetResp<Map<String, Boolean>>>

    /**
     * 挂起天数
     */
    @GET("sbp/tik/v2/tickets/tasks//{taskId}/hungupDay")
    fun hungUpDays(@Path("taskId") taskId: String): Call<NetResp<Int>>

    /**
     * 首页的消息列表(租户版)
     */
    @GET("sbp/tik/v2/tickets/tasks/count")
    fun fetchTaskCount(): Call<NetResp<SbpHomeTaskBean>>

    /**
     * 首页-获取可申请工单的应用
     */
    @GET("sbp/tik/v2/applications")
    fun fetchHomeApplications(@Query("status") status: Int = 2): Call<NetResp<MutableList<HomeApplication>>>

    /**
     * 获取可申请巡更的应用
     */
    @GET("sbp/v1/patrol/tasks/obstacles")
    fun applicationsForPatrol(): Call<NetResp<MutableList<HomeApplication>>>

    /***
     * 各应用工单量
     */
    @GET("sbp/tik/v2/statistics/companys/{companyId}")
    fun statisticsNum(
        @Path("companyId") companyId: Int,
        @Query("dayBegin") dayBegin: String,
        @Query("dayEnd") dayEnd: String
    ): Call<NetResp<StatisticsBean>>

    /***
     * 看板> 工程师统计
     */
    @GET("sbp/tik/v2/statistics/companys/1/staffs")
    fun userPage(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
        @Query("dayBegin") noticeType: String,
        @Query("dayEnd") dayEnd: String
    ): Call<NetResp<ListResponse<UserBean>>>

    /***
     * 看板> 应用统计
     */
    @GET("sbp/tik/v2/statistics/companys/1/applications/app")
    fun classificationPage(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
        @Query("dayBegin") noticeType: String,
        @Query("dayEnd") dayEnd: String
    ): Call<NetResp<ListResponse<ClassificationBean>>>

    /***
     * 看板> 部门统计
     */
    @GET("sbp/tik/v2/statistics/companys/1/departments")
    fun departmentsPage(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
        @Query("dayBegin") noticeType: String,
        @Query("dayEnd") dayEnd: String
    ): Call<NetResp<ListResponse<DepartmentsBean>>>

    /***
     * 项目忘记密码
     */
    @PUT("tenant/v2/user/passwords")
    fun resetPassword(@Body requestBody: RequestBody): Call<NetResp<Map<String,Any>>>

    /**
     * 首页->审批中心 数值显示
     */
    @GET("sbp/v1/patrol/tasks/unDealNum")
    fun fetchUnDealNum(): Call<NetResp<Int>>

    /**
     * 巡检未处理数量
     */
    @GET("sbp/v1/inspect/tasks/untreated_quantitys")
    fun fetchInspectTodoNum(): Call<NetResp<Int>>

    /**
     * 根据项目获取默认项目名称与简码
     */
    @GET("tenant/getDefaultProject")
    fun getProjectInfo(@Query("phone") phone: String): Call<NetResp<SbpUpdateProjectBean>>

    /**
     * 巡更首页看板 —>各点位统计
     * pageNum 页码
     * pageSize 每页数据
     * dayBegin 开始时间
     * dayEnd 结束时间
     */
    @GET("sbp/v2/patrol/statistics/point_counts")
    fun patrolAddressPage(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
        @Query("dayBegin") noticeType: String,
        @Query("dayEnd") dayEnd: String
    ): Call<NetResp<ListResponse<PatropHomeBean>>>

    /**
     * 巡更首页看板 —>各应用统计
     */
    @GET("sbp/v2/patrol/statistics/app_counts")
    fun patrolStatisticsNum(
        @Query("dayBegin") dayBegin: String,
        @Query("dayEnd") dayEnd: String
    ): Call<NetResp<PatrolStatisicsBean>>

    /**
     * 巡更首页看板 —>各人员统计
     */
    @GET("sbp/v2/patrol/statistics/user_counts")
    fun patrolUserPage(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
        @Query("dayBegin") noticeType: String,
        @Query("dayEnd") dayEnd: String
    ): Call<NetResp<ListResponse<UserBean>>>

    /**
     * 巡更首页 —>巡更详情列表
     * type 巡更类型1 巡更展示, 2 任务列表
     * pageNum//页码
     * pageSize//最大收取数
     * status//状态: 0 未开始, 1 执行中, 2已完成, 7挂起，8已解除，9撤消
     * result//巡更结果: 2 正常, 3 异常
     * orderSn// 工单名称或编号
     * startTime // 开始时间，时间戳类型，毫米级
     * endTime // 结束时间，时间戳类型,毫秒级
     */
    @GET("sbp/v1/patrol/tasks/{type}/list")
    fun patrolPage(
        @Path("type") type: Int,
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
        @Query("status") status: Int?,
        @Query("result") result: Int?,
        @Query("orderSn") orderSn: String?,
        @Query("startTime") startTime: Long?,
        @Query("endTime") endTime: Long?
    ): Call<NetResp<ListResponse<PatrolPageBean>>>

    /**
     * 获取发起列表
     */
    @GET("sbp/v1/patrol/tasks/persons")
    fun patrolTemList(): Call<NetResp<MutableList<TicketHandlerUserEntity>>>

    /**
     * 获取抄送人列表
     */
    @GET("sbp/v1/patrol/tasks/{id}/patrolPerson")
    fun patrolList(
        @Path("id") id: String, @Query("type") type: Int = 1
    ): Call<NetResp<MutableList<TicketHandlerUserEntity>>>

    /**
     * 巡更统计数字
     */
    @GET("sbp/v1/patrol/tasks/waiting_task_num")
    fun patrolTaskCount(@Query("userId") userId: String): Call<NetResp<MutableMap<String, Int>>>

    /**
     * 巡更申请可选择的应用筛选条件
     */
    @GET("sbp/v1/patrol/tasks/filterLimit")
    fun filterLimit(@Query("type") type: Int): Call<NetResp<MutableList<SbpPatrolFilterBean>>>

    /***
     *  临时巡更项目列表
     */
    @GET("sbp/v1/patrol/building")
    fun projectList(@Query("buildingId") id: String): Call<NetResp<MutableList<TeamporaryProEntity>>>

    /***
     *  临时巡更路由列表
     */
    @GET("sbp/v1/patrol/routes/list")
    fun routeList(@Query("buildingId") id: String): Call<NetResp<MutableList<TemporaryRouterEntity>>>

    /***
     * 批量添加巡检人/抄送人
     */
    @POST("sbp/v1/patrol/tasks/dispatchTask")
    fun dispatchTask(@Body body: RequestBody): Call<NetResp<MutableMap<String, Boolean>>>

    /***
     * 创建巡更任务
     */
    @PUT("sbp/v1/patrol/tasks/create")
    fun dispatchTaskCreate(@Body body: RequestBody): Call<NetResp<Any>>

    /***
     * 巡更快捷回复模板列表
     */
    @GET("sbp/v1/patrol/replyTemplate/getList")
    fun patrolReplyTemplateList(): Call<NetResp<MutableList<PatrolReplyTemplateBean>>>

    /***
     * 轨迹跳过原因
     */
    @GET("sbp/v1/patrol/tasks/skipMessageType")
    fun patrolJumpReasonFetch(): Call<NetResp<SbpPatrolJumpReason>>

    /***
     * 巡更详情路由站点详情
     */
    @GET("sbp/v1/patrol/tasks/pointDetail")
    fun patrolPointDetails(@Query("taskId") taskId: String, @Query("pointId") pointId: String): Call<NetResp<SbpPatrolPointDetails>>

    /**
     * 我的-消息通知
     */
    @GET("sbp/v1/notice/list")
    fun noticePage(
        @Query("pageNum") pageNum: Int,
        @Query("pageSize") pageSize: Int,
        @Query("noticeType") noticeType: String?
    ): Call<NetResp<ListResponse<NoticePageBean>>>

    /***
     * 巡更列表生成NFC签到
     */
    @PUT("sbp/v1/patrol/tasks/2/checkIn")
    fun patrolNfcCheckIn(@Body body: RequestBody): Call<NetResp<CheckInBean>>

    /***
     * 巡更列表生成扫码签到
     */
    @PUT("sbp/v2/patrol/tasks/qrcode/checkIn")
    fun patrolQrCodeCheckIn(@Body body: RequestBody): Call<NetResp<CheckInBean>>

    /***
     * 巡更列表生成手写签到
     */
    @PUT("sbp/v1/patrol/tasks/1/checkIn")
    fun patrolHandCheckIn(@Body body: RequestBody): Call<NetResp<CheckInBean>>

    /***
     * 巡更列表生成自动签到
     */
    @PUT("sbp/v1/patrol/tasks/automatic/checkIn")
    fun patrolAutomaticCheckIn(@Body body: RequestBody): Call<NetResp<CheckInBean>>


    /***
     * 巡更任务转派
     */
    @PUT("sbp/v1/patrol/tasks/transferTask")
    fun patrolTransferTask(@Body body: RequestBody): Call<NetResp<MutableMap<String, Boolean>>>

    /***
     * 巡更上报工单
     */
    @POST("sbp/v1/patrol/tasks/submitObstaclesOrder")
    fun patrolReportOrder(@Body body: RequestBody): Call<NetResp<MutableMap<String, Boolean>>>

    /**
     * 巡更添加协作人
     * body 详情输入框
     */
    @PUT("sbp/v1/patrol/tasks/addCollaborator")
    fun patrolAddCollaborator(@Body body: RequestBody): Call<NetResp<MutableMap<String, Boolean>>>

    /**
     * 巡更-审核确认(待办审核)
     */
    @POST("sbp/v1/patrol/tasks/auditTask")
    fun patrolReview(@Body body: RequestBody): Call<NetResp<MutableMap<String, Boolean>>>

    /**
     * 巡更-处理任务
     */
    @POST("sbp/v1/patrol/tasks/handleTask")
    fun patrolHandleTask(@Body body: RequestBody): Call<NetResp<PatrolHandleResultBean>>

    /**
     * 巡更-跳过签到
     */
    @PUT("sbp/v1/patrol/tasks/3/checkIn")
    fun patrolJumpTask(@Body body: RequestBody): Call<NetResp<MutableMap<String, Boolean>>>

    /**
     * 巡更-离线签到
     */
    @POST("sbp/v1/patrol/tasks/offline/checkIn")
    fun patrolOfflineCheckIn(@Body body: RequestBody): Call<NetResp<MutableMap<String, Boolean>>>

    /**
     * 巡更-接单
     */
    @POST("sbp/v1/patrol/tasks/receiptTask")
    fun receiptTask(@Body body: RequestBody): Call<NetResp<MutableMap<String, Boolean>>>


    /**
     * 巡更-开始巡更
     */
    @PUT("sbp/v1/patrol/tasks/{taskId}/startPatrol")
    fun startPatrol(@Path("taskId") taskId: String): Call<NetResp<MutableMap<String, Boolean>>>

    /***
     * 首页-巡更详情
     */
    @GET("sbp/v1/patrol/tasks/{id}")
    fun patrolTaskDetail(
        @Path("id") id: String
    ): Call<NetResp<PatrolTaskInfoBean>>

    /***
     * 巡更-轨迹
     */
    @GET("sbp/v1/patrol/tasks/routeList")
    fun patrolTaskRouteList(
        @Query("taskId") taskId: String
    ): Call<NetResp<SbpPatrolTaskRouterList>>

    /***
     * 巡检任务人员列表
     */
    @GET("sbp/v1/inspect/tasks/{id}/persons")
    fun inspectorList(
        @Path("id") id: String, @Query("type") type: Int = 1
    ): Call<NetResp<MutableList<TicketHandlerUserEntity>>>

    /**
     * 巡更-监修指派/验收
     */
    @POST("sbp/v1/inspect/tasks/dispatch")
    fun inspectDispatchTask(@Body body: RequestBody): Call<NetResp<Boolean>>

    /**
     * 巡更-监修验收
     */
    @PUT("sbp/v1/inspect/tasks/audit")
    fun inspectReview(@Body body: RequestBody): Call<NetResp<Boolean>>

    /**
     * 巡更-监修上报
     */
    @POST("sbp/v1/inspect/tasks/obstacles_orders")
    fun inspectReportOrder(@Body body: RequestBody): Call<NetResp<MutableMap<String, Boolean>>>

    /**
     * 巡更-监修转派
     */
    @PUT("sbp/v1/inspect/tasks/deliver")
    fun inspectTransferTask(@Body body: RequestBody): Call<NetResp<Boolean>>

    /**
     * 巡更-监修接单（巡更监修）
     */
    @PUT("sbp/v1/inspect/tasks/{id}/receipt")
    fun inspectReceiptTask(@Path("id") id: String): Call<NetResp<Boolean>>

    /**
     * 巡更-监修添加协作人
     */
    @POST("sbp/v1/inspect/tasks/coordinations")
    fun inspectAddCollaborator(@Body body: RequestBody): Call<NetResp<Boolean>>

    /**
     * 巡更-监修协作人处理(已添加）
     */
    @PUT("sbp/v1/inspect/tasks/coordinations")
    fun inspectCollaboratorHandle(@Body body: RequestBody): Call<NetResp<Boolean>>

    /**
     * 巡更-监修设备列表
     */
    @GET("sbp/v1/inspect/tasks/devices")
    fun inspectDevices(
        @Query("taskId") taskId: String,
        @Query("inspectStatus") inspectStatus: Int? = null,
        @Query("groupId") groupId: Int,
        @Query("deviceNameAndDeviceSn") deviceNameAndDeviceSn: String? = null,
        @Query("deviceType") deviceType: Int? = null,
        @Query("deviceTypeName") deviceTypeName: String? = null,
    ): Call<NetResp<InspectDeviceListBean>>

    /**
     * 巡更-监修设备列表筛选
     * type 类型 0 全部设备 1 已巡设备 2未巡设备
     */
    @GET("sbp/v1/inspect/groups/{id}/types")
    fun inspectFilterDevice(
        @Path("id") id: Int,
        @Query("type") type: Int,
        @Query("taskId") taskId: Int
    ): Call<NetResp<MutableList<InspectDeviceFilterBean>>>

    /**
     * 设备详情
     */
    @GET("sbp/v1/inspect/tasks/{taskId}/device")
    fun inspectDeviceDetails(
        @Path("taskId") taskId: String,
        @Query("deviceId") deviceId: Int,
        @Query("groupId") groupId: Int
    ): Call<NetResp<InspectDeviceDetailsBean>>

    /**
     * 巡更-监修设备录入 获取录入的内容
     */
    @GET("sbp/v1/inspect/tasks/{taskId}/devices/{deviceId}")
    fun inspectDeviceEnterInfo(
        @Path("taskId") taskId: Int,
        @Path("deviceId") deviceId: Int
    ): Call<NetResp<InspectDeviceEnterBean>>

    /**
     * 巡更-监修设备录入处理
     */
    @POST("sbp/v1/inspect/tasks/device_handle")
    fun inspectDeviceHandle(@Body body: RequestBody): Call<NetResp<Boolean>>

    /**
     * 巡更-监修完成处理
     */
    @PUT("sbp/v1/inspect/tasks/handle")
    fun inspectHandleTask(@Body body: RequestBody): Call<NetResp<Boolean>>

    /**
     * 获取巡更监修待办数量
     * userId 用户id
     */
    @GET("sbp/v1/inspect/tasks/waiting_quantitys")
    fun inspectTaskCount(@Query("userId") userId: String):
            Call<NetResp<Int>>

    /**
     * 退出项目
     */
    @POST("tenant/withdrawProject")
    fun userWithdraw(@Body requestBody: RequestBody):
            Call<NetResp<Map<String, Any>>>

    /**
     * 用户工单数量
     */
    @GET("sbp/tik/v2/users/{userId}/tickets/count")
    fun userTicketCount(
        @Path("userId") userId: String,
        @Query("taskStage") taskStage: String = "todo"
    ): Call<NetResp<Int>>
}
