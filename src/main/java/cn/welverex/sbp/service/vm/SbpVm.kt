/*
 * Gives screens one entry point to the app's server calls. Each public method passes its arguments
 * unchanged to one of two repositories and returns the LiveData<Resource<...>> that repository
 * hands back. The ViewModel keeps no state of its own beyond the two repository references, and
 * both are built lazily on first use. Only checkUpdate, fetchProjects, switchProject and
 * changeUserInfo go to SbpRepository; every other method goes to SbpNewRepository. No call order
 * is enforced here, and callers supply identifiers such as ticketSn and taskId themselves.
 */
package cn.welverex.sbp.service.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.connector.form.FormSubmitEntity
import cn.welverex.lzm.connector.form.FormTemplateDetailEntity
import cn.welverex.lzm.connector.form.FormTemplateEntity
import cn.welverex.sbp.bean.LoginResp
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
import cn.welverex.sbp.bean.home.patrol.PatrolHandleResultBean
import cn.welverex.sbp.bean.home.patrol.PatrolPageBean
import cn.welverex.sbp.bean.home.patrol.PatrolReplyTemplateBean
import cn.welverex.sbp.bean.home.patrol.PatrolTaskInfoBean
import cn.welverex.sbp.bean.home.patrol.SbpPatrolFilterBean
import cn.welverex.sbp.bean.kanban.ClassificationBean
import cn.welverex.sbp.bean.kanban.DepartmentsBean
import cn.welverex.sbp.bean.kanban.PatrolStatisicsBean
import cn.welverex.sbp.bean.kanban.PatropHomeBean
import cn.welverex.sbp.bean.kanban.StatisticsBean
import cn.welverex.sbp.bean.kanban.UserBean
import cn.welverex.sbp.bean.mine.AddressBookBean
import cn.welverex.sbp.bean.mine.TicketUserInfo
import cn.welverex.sbp.bean.temporary.TeamporaryProEntity
import cn.welverex.sbp.bean.temporary.TemporaryRouterEntity
import cn.welverex.sbp.service.repo.SbpNewRepository
import cn.welverex.sbp.service.repo.SbpRepository

/**
 * As a ViewModel, one instance outlives configuration changes of its owning screen, so the two
 * repositories below are reused across those changes rather than rebuilt.
 */
class SbpVm : ViewModel() {
    /**
     * Built on first access through Kotlin's lazy, which is synchronized by default. Only
     * checkUpdate, fetchProjects, switchProject and changeUserInfo read it, so it may never be
     * constructed at all.
     */
    private val repo: SbpRepository by lazy { SbpRepository() }// 原有接口
    /**
     * Also lazy. Every method other than those four forwards here, so nearly any call builds it.
     */
    private val repoNew: SbpNewRepository by lazy { SbpNewRepository() }// 最新接口

    /**
     * The version string is forwarded untouched; whatever decides the UpdateGradeModel happens
     * outside this class.
     */
    fun checkUpdate(sourceVersion: String): LiveData<Resource<UpdateGradeModel>> {
        return repo.checkUpdate(sourceVersion)
    }

    /**
     * Date bounds travel as plain strings with no parsing or ordering check here, so a dayEnd
     * earlier than dayBegin is passed on as given.
     */
    fun statisticsNum(companyId: Int, dayBegin: String, dayEnd: String): LiveData<Resource<StatisticsBean>> {
        return repoNew.statisticsNum(companyId, dayBegin, dayEnd)
    }

    /**
     * Takes the same string date range as statisticsNum but no companyId, so the caller does not
     * choose a company here.
     */
    fun patrolStatisticsNum(dayBegin: String, dayEnd: String): LiveData<Resource<PatrolStatisicsBean>> {
        return repoNew.patrolStatisticsNum(dayBegin, dayEnd)
    }


    /**
     * Expression body with an inferred type: the return type is whatever repo.fetchProjects
     * declares, so changing that repository method silently changes this public signature too.
     */
    fun fetchProjects() = repo.fetchProjects()
    /**
     * The result is typed as LoginResp rather than as a plain success flag.
     */
    fun switchProject(projectId: Int): LiveData<Resource<LoginResp>> = repo.switchProject(projectId)
    /**
     * 个人信息修改
     */
    fun changeUserInfo(name: String, gender: Int): LiveData<Resource<Any>> = repo.changeUserInfo(name, gender)

    fun fetchEntrance(): LiveData<Resource<SbpHomeTaskBean>> {
        return repoNew.fetchEntrance()
    }

    fun fetchHomeApplications(): LiveData<Resource<MutableList<HomeApplication>>> {
        return repoNew.fetchHomeApplications()
    }

    fun fetchUnDealNum(): LiveData<Resource<Int>> {
        return repoNew.fetchUnDealNum()
    }

    fun fetchInspectTodoNum(): LiveData<Resource<Int>> {
        return repoNew.fetchInspectTodoNum()
    }

    fun fetchTasksCount(): LiveData<Resource<TasksCountBean>> {
        return repoNew.fetchTasksCount()
    }

    /**
     * The position comes back as a string-to-string map; no key set is fixed by this class.
     */
    fun userPosition(): LiveData<Resource<Map<String, String>>> {
        return repoNew.userPosition()
    }

    fun contacts(): LiveData<Resource<AddressBookBean>> {
        return repoNew.contacts()
    }

    /**
     * Same AddressBookBean type as contacts but a distinct repository method, so the results need
     * not match contacts.
     */
    fun contactsOrder(): LiveData<Resource<AddressBookBean>> {
        return repoNew.contactsOrder()
    }

    fun ticketUserInfo(userId: String): LiveData<Resource<TicketUserInfo>> {
        return repoNew.ticketUserInfo(userId)
    }

    fun ticketReadNum(ticketSn: String): LiveData<Resource<Int>> {
        return repoNew.ticketReadNum(ticketSn)
    }

    /**
     * Every filter defaults to null, so ticketList(1, 20) forwards page 1 with size 20 and null
     * for stage, type, application, keyword, owner, status and read flag.
     */
    fun ticketList(
        pageNum: Int,
        pageSize: Int,
        taskStage: String? = null,
        notifyType: String? = null,
        applicationKey: String? = null,
        keyword: String? = null,
        owner: Int? = null,
        ticketStatus: Int? = null,
        readFlag: String? = null
    ): LiveData<Resource<ListResponse<TicketEntity>>> {
        // Arguments go positionally with pageSize ahead of pageNum, the reverse of this method's
        // own parameter order and of ticketNewList below. Any change to either signature must keep
        // these positions in step.
        return repoNew.ticketList(
                pageSize,
                pageNum,
                taskStage,
                notifyType,
                applicationKey,
                keyword,
                owner,
                ticketStatus,
                readFlag
        )
    }

    /**
     * A narrower variant of ticketList without notifyType or owner, backed by its own repository
     * method.
     */
    fun ticketNewList(
        pageNum: Int,
        pageSize: Int,
        taskStage: String? = null,
        applicationKey: String? = null,
        keyword: String? = null,
        ticketStatus: Int? = null,
        readFlag: String? = null
    ): LiveData<Resource<ListResponse<TicketEntity>>> {
        // Here pageNum is forwarded first, matching this method's own parameter order.
        return repoNew.ticketNewList(
                pageNum,
                pageSize,
                taskStage,
                applicationKey,
                keyword,
                ticketStatus,
                readFlag
        )
    }


    fun applicationFilterList(): LiveData<Resource<MutableList<ApplicationFilterBean>>> {
        return repoNew.applicationFilterList()
    }

    fun statusFilterList(): LiveData<Resource<MutableList<StatusFilterBean>>> {
        return repoNew.statusFilterList()
    }

    fun formTemplate(templateKey: String): LiveData<Resource<FormTemplateDetailEntity>> {
        return repoNew.formTemplate(templateKey)
    }

    fun applicationProcess(applicationId: String): LiveData<Resource<ApplicationProcessBean>> {
        return repoNew.applicationProcess(applicationId)
    }

    /**
     * Sends both a template's id and its key with the filled fields. formTemplate fetches by key
     * alone, so the id must come from the caller.
     */
    fun formSubmit(
        templateId: String,
        templateKey: String,
        fieldList: List<FormTemplateEntity>
    ): LiveData<Resource<Int>> {
        return repoNew.formSubmit(templateId, templateKey, fieldList)
    }

    /**
     * Eight of the ten parameters are consecutive Strings, so swapping two of them still compiles.
     * Keep call sites and the forwarding below in exactly this order.
     */
    fun formTemporarySubmit(
        taskName: String,
        bulidingId: String,
        bulidingName: String,
        patroRouteId: String,
        startDate: String,
        endDate: String,
        plannedDuration: String,
        describe: String,
        proList: MutableList<TicketHandlerUserEntity>,
        routerList: MutableList<TicketHandlerUserEntity>
    ): LiveData<Resource<Any>> {
        // Positional forwarding: the repository receives this order, with proList before
        // routerList, and both are lists of TicketHandlerUserEntity.
        return repoNew.formTemporarySubmit(
                taskName,
                bulidingId,
                bulidingName,
                patroRouteId,
                startDate,
                endDate,
                plannedDuration,
                describe,
                proList,
                routerList
        )
    }

    fun ticketCreate(
        tppsKey: String,
        key: Int,
        flowType: Int,
        list: MutableList<Int>
    ): LiveData<Resource<OrderCreateResultBean>> {
        return repoNew.ticketCreate(tppsKey, key, flowType, list)
    }

    /**
     * 巡更任务
     *
     * @param pageNum 页码
     * @param pageSize 每页条数
     * @param status 任务状态
     * @param result 是否异常
     * @param orderSn 工单编号
     * @param startTime 开始时间
     * @param endTime 结束时间
     */
    fun patrolPage(
        type: Int,
        pageNum: Int,
        pageSize: Int = 10,
        status: Int? = 0,
        result: Int? = 0,
        orderSn: String? = null,
        startTime: Long? = null,
        endTime: Long? = null
    ): LiveData<Resource<ListResponse<PatrolPageBean>>> {
        // status and result default to 0, not null, so omitting them still sends a value.
        // patrolPage(type = 1, pageNum = 1) forwards pageSize 10, status 0, result 0, and null for
        // orderSn and both times. inspectPage, by contrast, defaults its status to null.
        return repoNew.patrolPage(type, pageNum, pageSize, status, result, orderSn, startTime, endTime)
    }

    fun homePage(pageNum: Int, pageSize: Int = 10): LiveData<Resource<ListResponse<HomePageBean>>> {
        return repoNew.homePage(pageNum, pageSize)
    }

    /**
     * pageSize has a default but sits before the required dayBegin and dayEnd, so skipping it
     * needs named arguments, as in classificationPage(1, dayBegin = b, dayEnd = e). The same holds
     * for the four page methods that follow.
     */
    fun classificationPage(
        pageNum: Int,
        pageSize: Int = 10,
        dayBegin: String,
        dayEnd: String
    ): LiveData<Resource<ListResponse<ClassificationBean>>> {
        return repoNew.classificationPage(pageNum, pageSize, dayBegin, dayEnd)
    }

    fun patrolAddressPage(
        pageNum: Int,
        pageSize: Int = 10,
        dayBegin: String,
        dayEnd: String
    ): LiveData<Resource<ListResponse<PatropHomeBean>>> {
        return repoNew.patrolAddressPage(pageNum, pageSize, dayBegin, dayEnd)
    }

    fun departmentsPage(
        pageNum: Int,
        pageSize: Int = 10,
        dayBegin: String,
        dayEnd: String
    ): LiveData<Resource<ListResponse<DepartmentsBean>>> {
        return repoNew.departmentsPage(pageNum, pageSize, dayBegin, dayEnd)
    }

    /**
     * Yields the same UserBean pages as patrolUserPage below, but through a different repository
     * method.
     */
    fun userPage(
        pageNum: Int,
        pageSize: Int = 10,
        dayBegin: String,
        dayEnd: String
    ): LiveData<Resource<ListResponse<UserBean>>> {
        return repoNew.userPage(pageNum, pageSize, dayBegin, dayEnd)
    }

    fun patrolUserPage(
        pageNum: Int,
        pageSize: Int = 10,
        dayBegin: String,
        dayEnd: String
    ): LiveData<Resource<ListResponse<UserBean>>> {
        return repoNew.patrolUserPage(pageNum, pageSize, dayBegin, dayEnd)
    }

    /**
     * A null noticeType is forwarded as is, leaving any type filtering to the repository.
     */
    fun noticePage(
        pageNum: Int,
        pageSize: Int = 10,
        noticeType: String? = null
    ): LiveData<Resource<ListResponse<NoticePageBean>>> {
        return repoNew.noticePage(pageNum, pageSize, noticeType)
    }

    fun filterLimit(type: Int): LiveData<Resource<MutableList<SbpPatrolFilterBean>>> {
        return repoNew.filterLimit(type)
    }

    /**
     * Unlike patrolPage, pageSize has no default here and status defaults to null.
     */
    fun inspectPage(
        type: Int,
        pageNum: Int,
        pageSize: Int,
        status: Int? = null,
        taskSn: String? = null,
        startTime: Long? = null,
        endTime: Long? = null
    ): LiveData<Resource<ListResponse<InspectPageBean>>> {
        return repoNew.inspectPage(type, pageNum, pageSize, status, taskSn, startTime, endTime)
    }


    /**
     * The result maps each string key to its own list of inspection filter beans.
     */
    fun filterCondition(type: Int): LiveData<Resource<Map<String, List<SbpInspectFilterBean>>>> {
        return repoNew.filterCondition(type)
    }

    fun ticketDetail(ticketSn: String): LiveData<Resource<TicketDetailBean>> {
        return repoNew.ticketDetail(ticketSn)
    }

    fun superviseCountDown(ticketSn: String): LiveData<Resource<TicketSuperviseCountDownBean>> {
        return repoNew.superviseCountDown(ticketSn)
    }

    fun formRecordInfo(recordId: String): LiveData<Resource<FormSubmitEntity>> {
        return repoNew.formRecordInfo(recordId)
    }

    fun ticketTraces(ticketSn: String): LiveData<Resource<TicketTracesBean>> {
        return repoNew.ticketTraces(ticketSn)
    }

    fun ticketActions(ticketSn: String): LiveData<Resource<TicketActionsBean>> {
        return repoNew.ticketActions(ticketSn)
    }

    /**
     * ticketRevoke and recall both take only a ticketSn and both yield a string-to-Boolean map,
     * but they reach separate repository methods.
     */
    fun ticketRevoke(ticketSn: String): LiveData<Resource<Map<String, Boolean>>> {
        return repoNew.ticketRevoke(ticketSn)
    }

    /**
     * 工单环节相关人员
     *
     * @param userType 用户类型
     */
    fun ticketUserList(
        ticketSn: String,
        taskId: String,
        userType: Int = 1
    ): LiveData<Resource<List<TicketHandlerBean>>> {
        // Omitting userType sends 1, so ticketUserList(sn, id) is the same call as
        // ticketUserList(sn, id, 1).
        return repoNew.ticketUserList(ticketSn, taskId, userType)
    }
    //获取应用下处理人员列表
    fun orderUserList(
        applicationId: String,
        type: String
    ): LiveData<Resource<List<TicketHandlerBean>>> {
        return repoNew.orderUserList(applicationId, type)
    }
    //用户可处理工单数量
    fun userTicketCount(
        userId: String,
        taskStage: String = "todo"
    ): LiveData<Resource<Int>> {
        return repoNew.userTicketCount(userId, taskStage)
    }

    fun replyTemplateList(actionKey: String): LiveData<Resource<List<String>>> {
        return repoNew.replyTemplateList(actionKey)
    }

    /**
     * Assigns a list of users, with an opinion text and an Int urgency level, to one task of the
     * ticket in a single request.
     */
    fun assign(
        ticketSn: String,
        taskId: String,
        user: MutableList<TicketHandlerUserEntity>,
        opinion: String,
        urgencyLevel: Int
    ): LiveData<Resource<Map<String, Boolean>>> {
        return repoNew.assign(ticketSn, taskId, user, opinion, urgencyLevel)
    }

    /**
     * accept and beginDeal take the same ticketSn and taskId pair. Nothing in this class stops
     * beginDeal from being called first, so any required order is not enforced here.
     */
    fun accept(
        ticketSn: String,
        taskId: String
    ): LiveData<Resource<Map<String, Boolean>>> {
        return repoNew.accept(ticketSn, taskId)
    }

    fun beginDeal(
        ticketSn: String,
        taskId: String
    ): LiveData<Resource<Map<String, Boolean>>> {
        return repoNew.beginDeal(ticketSn, taskId)
    }

    /**
     * A ticket comment needs only the ticketSn, with no taskId, and carries its photos as one
     * photoPath string.
     */
    fun comment(
        ticketSn: String,
        commentText: String,
        photoPath: String
    ): LiveData<Resource<Map<String, Boolean>>> {
        return repoNew.comment(ticketSn, commentText, photoPath)
    }

    /**
     * The four ratings are plain Ints with no range check in this class.
     */
    fun commentEvaluation(
        ticketSn: String,
        evaluationContent: String, // 评论内容
        evaluationPicture: String,
        compositeEvaluation: Int,
        serviceQuality: Int,
        serviceEfficiency: Int,
        serviceAttitude: Int
    ): LiveData<Resource<Map<String, Boolean>>> {
        return repoNew.commentEvaluation(ticketSn, evaluationContent, evaluationPicture, compositeEvaluation, serviceQuality, serviceEfficiency, serviceAttitude)
    }


    fun goBack(
        ticketSn: String,
        taskId: String,
        input: String,
        photoPath: String
    ): LiveData<Resource<Map<String, Boolean>>> {
        return repoNew.goBack(ticketSn, taskId, input, photoPath)
    }

    /**
     * hungDownTime travels as a string. Nothing here checks it against the count from hungUpDays,
     * which is a separate request keyed by taskId alone.
     */
    fun hungUp(
        ticketSn: String,
        taskId: String,
        hungDownTime: String,
        reason: String,
        keepHangOut: Int
    ): LiveData<Resource<Map<String, Boolean>>> {
        return repoNew.hungUp(ticketSn, taskId, hungDownTime, reason, keepHangOut)
    }

    fun hungUpDays(taskId: String): LiveData<Resource<Int>> {
        return repoNew.hungUpDays(taskId)
    }

    fun hungDown(
        ticketSn: String,
        taskId: String
    ): LiveData<Resource<Map<String, Boolean>>> {
        return repoNew.hungDown(ticketSn, taskId)
    }

    fun addCollaborators(
        ticketSn: String,
        taskId: String,
        list: MutableList<TicketHandlerUserEntity>
    ): LiveData<Resource<Map<String, Boolean>>> {
        return repoNew.addCollaborators(ticketSn, taskId, list)
    }

    /**
     * The transfer target is a single Int userId, unlike assign and addCollaborators, which take
     * lists of TicketHandlerUserEntity.
     */
    fun transfer(
        ticketSn: String,
        taskId: String,
        userId: Int,
        input: String,
        photoPath: String
    ): LiveData<Resource<Map<String, Boolean>>> {
        return repoNew.transfer(ticketSn, taskId, userId, input, photoPath)
    }

    fun complete(
        ticketSn: String,
        taskId: String,
        input: String,
        photoPath: String
    ): LiveData<Resource<Map<String, Boolean>>> {
        return repoNew.complete(ticketSn, taskId, input, photoPath)
    }

    /**
     * Same four arguments as complete but a separate repository method, so keep the two in step
     * when either changes.
     */
    fun cooperatorComplete(
        ticketSn: String,
        taskId: String,
        input: String,
        photoPath: String
    ): LiveData<Resource<Map<String, Boolean>>> {
        return repoNew.cooperatorComplete(ticketSn, taskId, input, photoPath)
    }

    /**
     * auditResult is a Boolean; the same text and photo path accompany either outcome.
     */
    fun audit(
        ticketSn: String,
        taskId: String,
        auditResult: Boolean,
        input: String,
        photoPath: String
    ): LiveData<Resource<Map<String, Boolean>>> {
        return repoNew.audit(ticketSn, taskId, auditResult, input, photoPath)
    }

    fun recall(ticketSn: String): LiveData<Resource<Map<String, Boolean>>> {
        return repoNew.recall(ticketSn)
    }

    fun superviseInfo(ticketSn: String): LiveData<Resource<SuperviseInfoBean>> {
        return repoNew.superviseInfo(ticketSn)
    }

    fun supervise(
        ticketSn: String,
        input: String,
        level: Int
    ): LiveData<Resource<Map<String, Boolean>>> {
        return repoNew.supervise(ticketSn, input, level)
    }

    fun patrolTaskDetail(id: String): LiveData<Resource<PatrolTaskInfoBean>> {
        return repoNew.patrolTaskDetail(id)
    }

    /**
     * routeList and projectList are both keyed by a buildingId string, the same kind of id that
     * formTemporarySubmit takes as bulidingId.
     */
    fun routeList(buildingId: String): LiveData<Resource<MutableList<TemporaryRouterEntity>>> {
        return repoNew.routeList(buildingId)
    }

    fun projectList(buildingId: String): LiveData<Resource<MutableList<TeamporaryProEntity>>> {
        return repoNew.projectList(buildingId)
    }

    /**
     * Omitting type sends 1, as inspectorList below also does.
     */
    fun patrolList(id: String, type: Int = 1): LiveData<Resource<MutableList<TicketHandlerUserEntity>>> {
        return repoNew.patrolList(id, type)
    }

    fun patrolTemList(): LiveData<Resource<MutableList<TicketHandlerUserEntity>>> {
        return repoNew.patrolTemList()
    }

    fun inspectorList(id: String, type: Int = 1): LiveData<Resource<MutableList<TicketHandlerUserEntity>>> {
        return repoNew.inspectorList(id, type)
    }

    /**
     * Patrol actions here yield a MutableMap of String to Boolean, while their inspection
     * counterparts, such as inspectDispatchTask, yield a bare Boolean. Callers must read the two
     * result shapes differently.
     */
    fun dispatchTask(
        taskId: Int,
        list: List<TicketHandlerUserEntity>,
        input: String
    ): LiveData<Resource<MutableMap<String, Boolean>>> {
        return repoNew.dispatchTask(taskId, list, input)
    }

    fun inspectDispatchTask(
        taskId: Int,
        list: List<TicketHandlerUserEntity>,
        input: String
    ): LiveData<Resource<Boolean>> {
        return repoNew.inspectDispatchTask(taskId, list, input)
    }

    /**
     * receiptTask takes an Int taskId while inspectReceiptTask takes a String id, so an id from
     * one needs conversion before use in the other.
     */
    fun receiptTask(taskId: Int): LiveData<Resource<MutableMap<String, Boolean>>> {
        return repoNew.receiptTask(taskId)
    }

    fun inspectReceiptTask(id: String): LiveData<Resource<Boolean>> {
        return repoNew.inspectReceiptTask(id)
    }

    fun startPatrol(taskId: String): LiveData<Resource<MutableMap<String, Boolean>>> {
        return repoNew.startPatrol(taskId)
    }

    //巡更任务数量

    fun patrolTaskCount(userId: String): LiveData<Resource<MutableMap<String, Int>>> {
        // Unlike the single Int from inspectTaskCount, the patrol count comes back as a map from
        // string keys to Int counts.
        return repoNew.patrolTaskCount(userId)
    }

    fun inspectTaskCount(userId: String): LiveData<Resource<Int>> {
        return repoNew.inspectTaskCount(userId)
    }

    fun patrolAddCollaborator(
        taskId: Int,
        list: List<TicketHandlerUserEntity>
    ): LiveData<Resource<MutableMap<String, Boolean>>> {
        return repoNew.patrolAddCollaborator(taskId, list)
    }

    fun inspectAddCollaborator(
        taskId: Int,
        list: List<TicketHandlerUserEntity>
    ): LiveData<Resource<Boolean>> {
        return repoNew.inspectAddCollaborator(taskId, list)
    }

    /**
     * Transfers take exactly one TicketHandlerUserEntity, whereas the collaborator calls above
     * accept a list.
     */
    fun patrolTransferTask(
        taskId: Int,
        input: String,
        user: TicketHandlerUserEntity
    ): LiveData<Resource<MutableMap<String, Boolean>>> {
        return repoNew.patrolTransferTask(taskId, input, user)
    }

    fun inspectTransferTask(
        taskId: Int,
        input: String,
        user: TicketHandlerUserEntity
    ): LiveData<Resource<Boolean>> {
        return repoNew.inspectTransferTask(taskId, input, user)
    }


    fun patrolReplyTemplateList(): LiveData<Resource<MutableList<PatrolReplyTemplateBean>>> {
        return repoNew.patrolReplyTemplateList()
    }

    /**
     * isForce is an Int, forwarded as given together with the Int result, the text and the image
     * path.
     */
    fun patrolHandleTask(
        taskId: Int,
        result: Int,
        inputText: String,
        imgPath: String,
        isForce: Int
    ): LiveData<Resource<PatrolHandleResultBean>> {
        return repoNew.patrolHandleTask(taskId, result, inputText, imgPath, isForce)
    }

    fun inspectHandleTask(
        taskId: Int,
        input: String,
        photo: String
    ): LiveData<Resource<Boolean>> {
        return repoNew.inspectHandleTask(taskId, input, photo)
    }

    fun inspectCollaboratorHandle(
        taskId: Int,
        input: String,
        photo: String
    ): LiveData<Resource<Boolean>> {
        return repoNew.inspectCollaboratorHandle(taskId, input, photo)
    }

    /**
     * groupId has no default but follows the defaulted inspectStatus, so leaving inspectStatus out
     * needs named arguments, as in inspectDevices(taskId = t, groupId = 2). The remaining filters
     * default to null.
     */
    fun inspectDevices(
        taskId: String,
        inspectStatus: Int? = null,
        groupId: Int,
        deviceNameAndDeviceSn: String? = null,
        deviceType: Int? = null,
        deviceTypeName: String? = null
    ): LiveData<Resource<InspectDeviceListBean>> {
        return repoNew.inspectDevices(
                taskId,
                inspectStatus,
                groupId,
                deviceNameAndDeviceSn,
                deviceType,
                deviceTypeName
        )
    }
    /**
     * All three ids are Ints, including taskId, while inspectDevices takes taskId as a String.
     */
    fun inspectFilterDevice(id: Int,type:Int,taskId:Int): LiveData<Resource<MutableList<InspectDeviceFilterBean>>> {
        return repoNew.inspectFilterDevice(id,type,taskId)
    }

    fun patrolReview(
        taskId: Int,
        result: Int,
        inputText: String,
        imgPath: String
    ): LiveData<Resource<MutableMap<String, Boolean>>> {
        return repoNew.patrolReview(taskId, result, inputText, imgPath)
    }

    fun inspectTaskDetail(id: String): LiveData<Resource<InspectTaskDetailBean>> {
        return repoNew.inspectTaskDetail(id)
    }

    /**
     * 获取巡更应用
     */
    fun applicationsForPatrol(): LiveData<Resource<MutableList<HomeApplication>>> {
        return repoNew.applicationsForPatrol()
    }

    fun inspectDeviceHandle(
        taskId: Int,
        recordId: Int,
        result: Int,
        photo: String
    ): LiveData<Resource<Boolean>> {
        return repoNew.inspectDeviceHandle(taskId, recordId, result, photo)
    }

    /**
     * The time arrives as a Long; its unit is not set by this class.
     */
    fun serviceTime(): LiveData<Resource<Long>> {
        return repoNew.serviceTime()
    }

    /**
     * patrolReportOrder and inspectReportOrder share every parameter except the fifth: pointId
     * here versus deviceId there. Callers must pick the one that matches the task kind.
     */
    fun patrolReportOrder(
        applicationKey: String,
        applicationName: String,
        formRecordId: Int,
        taskId: Int,
        pointId: Int,
        flowType: Int,
        list: List<Int>
    ): LiveData<Resource<MutableMap<String, Boolean>>> {
        return repoNew.patrolReportOrder(
                applicationKey,
                applicationName,
                formRecordId,
                taskId,
                pointId,
                flowType,
                list
        )
    }

    fun inspectReportOrder(
        applicationKey: String,
        applicationName: String,
        formRecordId: Int,
        taskId: Int,
        deviceId: Int,
        flowType: Int,
        list: List<Int>
    ): LiveData<Resource<MutableMap<String, Boolean>>> {
        return repoNew.inspectReportOrder(
                applicationKey,
                applicationName,
                formRecordId,
                taskId,
                deviceId,
                flowType,
                list
        )
    }

    /**
     * Takes taskId as an Int, whereas inspectDeviceDetails below takes it as a String, though both
     * also take an Int deviceId.
     */
    fun inspectDeviceEnterInfo(taskId: Int, deviceId: Int): LiveData<Resource<InspectDeviceEnterBean>> {
        return repoNew.inspectDeviceEnterInfo(taskId, deviceId)
    }

    fun inspectDeviceDetails(
        taskId: String,
        deviceId: Int,
        groupId: Int
    ): LiveData<Resource<InspectDeviceDetailsBean>> {
        return repoNew.inspectDeviceDetails(taskId, deviceId, groupId)
    }

    /**
     * flag is an Int passed unchanged along with the message and photo, and the result is a bare
     * Boolean like the other inspection actions.
     */
    fun inspectReview(
        taskId: Int,
        flag: Int,
        message: String,
        photo: String
    ): LiveData<Resource<Boolean>> {
        return repoNew.inspectReview(taskId, flag, message, photo)
    }
}
