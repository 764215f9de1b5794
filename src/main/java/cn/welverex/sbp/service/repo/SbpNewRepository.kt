/*
 * Wraps calls on SbpService so the UI can observe each result as a LiveData of Resource. Each
 * public method creates an anonymous NetworkBoundResource2, supplies the service call in
 * loadFromNet, and returns asLiveData(). Query methods forward their arguments unchanged. Action
 * methods first pack their arguments into a private data class (converted with toRequestBody) or a
 * BodyBuilder, then hand that body to the service call. Every loadFromNet reads the serviceNew
 * getter, and inspectDevices is the only method that also overrides processResponse, where it
 * copies values onto each returned item. This class keeps no other state and needs no call order
 * between its methods.
 */
package cn.welverex.sbp.service.repo

import android.os.Build

import androidx.lifecycle.LiveData

import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.NetworkBoundResource2
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.net.RetrofitManager
import cn.welverex.lzm.common.net.toLiveData
import cn.welverex.lzm.common.ui.ImageBrowseActivity
import cn.welverex.lzm.common.util.BodyBuilder
import cn.welverex.lzm.common.util.toPhotoList
import cn.welverex.lzm.connector.form.FormSubmitEntity
import cn.welverex.lzm.connector.form.FormTemplateDetailEntity
import cn.welverex.lzm.connector.form.FormTemplateEntity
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
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.config.safe2Int
import cn.welverex.sbp.config.toRequestBody
import cn.welverex.sbp.service.SbpService

import com.google.gson.Gson

/**
 * Has no stored fields. Every call to a public method makes a new NetworkBoundResource2 object, so
 * two calls with equal arguments produce two separate LiveData results.
 */
class SbpNewRepository {

    /**
     * This is a custom getter with no backing field. Each read calls RetrofitManager.create again
     * with SbpService and the current Config.projectDomain, so whatever domain Config holds when
     * loadFromNet runs is the one passed.
     */
    val serviceNew: SbpService
        get() = RetrofitManager.create(SbpService::class.java, Config.projectDomain)

    /**
     * Written with an expression body, so the return type is inferred from asLiveData() and
     * matches the LiveData of Resource that the block-bodied methods declare. companyId and both
     * day strings are forwarded as given; their format is not checked here.
     */
    fun statisticsNum(companyId: Int, dayBegin: String, dayEnd: String) =
        object : NetworkBoundResource2<StatisticsBean>() {
            // loadFromNet is the only hook this anonymous subclass fills. It must return a
            // LiveData of NetResp wrapping the bean, and that is what RetrofitManager.exec yields
            // for the service call.
            override fun loadFromNet(): LiveData<NetResp<StatisticsBean>> {
                return RetrofitManager.exec(serviceNew.statisticsNum(companyId, dayBegin, dayEnd))
            }
        }.asLiveData()

    /**
     * Same pattern as statisticsNum, but it has no companyId argument and calls the patrol
     * statistics endpoint.
     */
    fun patrolStatisticsNum(dayBegin: String, dayEnd: String) =
        object : NetworkBoundResource2<PatrolStatisicsBean>() {
            override fun loadFromNet(): LiveData<NetResp<PatrolStatisicsBean>> {
                return RetrofitManager.exec(serviceNew.patrolStatisticsNum(dayBegin, dayEnd))
            }
        }.asLiveData()

    /**
     * Takes no arguments, so every call issues the same request. The result bean is whatever the
     * entrance endpoint returns.
     */
    fun fetchEntrance(): LiveData<Resource<SbpHomeTaskBean>> {
        return object : NetworkBoundResource2<SbpHomeTaskBean>() {

            /**
             * Two adapters appear in this class. Some methods pass the call to
             * RetrofitManager.exec; others call the toLiveData() extension on it. Both give
             * loadFromNet the LiveData of NetResp it has to return.
             */
            override fun loadFromNet(): LiveData<NetResp<SbpHomeTaskBean>> {
                return RetrofitManager.exec(
                    serviceNew.fetchEntrance()
                )
            }

        }.asLiveData()
    }

    /**
     * The result is a mutable list of HomeApplication. applicationsForPatrol returns the same type
     * from a different endpoint.
     */
    fun fetchHomeApplications(): LiveData<Resource<MutableList<HomeApplication>>> {
        return object : NetworkBoundResource2<MutableList<HomeApplication>>() {

            override fun loadFromNet(): LiveData<NetResp<MutableList<HomeApplication>>> {
                return RetrofitManager.exec(
                    serviceNew.fetchHomeApplications()
                )
            }
        }.asLiveData()
    }

    /**
     * The result is a single Int count with no filter arguments; the same holds for
     * fetchInspectTodoNum below.
     */
    fun fetchUnDealNum(): LiveData<Resource<Int>> {
        return object : NetworkBoundResource2<Int>() {
            override fun loadFromNet(): LiveData<NetResp<Int>> {
                return RetrofitManager.exec(
                    serviceNew.fetchUnDealNum()
                )
            }
        }.asLiveData()
    }

    fun fetchInspectTodoNum(): LiveData<Resource<Int>> {
        return object : NetworkBoundResource2<Int>() {
            override fun loadFromNet(): LiveData<NetResp<Int>> {
                return RetrofitManager.exec(
                    serviceNew.fetchInspectTodoNum()
                )
            }
        }.asLiveData()
    }

    /**
     * The result is a TasksCountBean rather than a bare Int, so several counts can arrive in one
     * response.
     */
    fun fetchTasksCount(): LiveData<Resource<TasksCountBean>> {
        return object : NetworkBoundResource2<TasksCountBean>() {
            override fun loadFromNet(): LiveData<NetResp<TasksCountBean>> {
                return RetrofitManager.exec(
                    serviceNew.fetchTasksCount()
                )
            }
        }.asLiveData()
    }

    /**
     * The result is a map from String keys to String values. The keys are whatever the server
     * sends; this method does not read them.
     */
    fun userPosition(): LiveData<Resource<Map<String, String>>> {
        return object : NetworkBoundResource2<Map<String, String>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, String>>> {
                return RetrofitManager.exec(serviceNew.userPosition())
            }
        }.asLiveData()
    }

    /**
     * contacts and contactsOrder both produce an AddressBookBean but call different service
     * endpoints.
     */
    fun contacts(): LiveData<Resource<AddressBookBean>> {
        return object : NetworkBoundResource2<AddressBookBean>() {
            override fun loadFromNet(): LiveData<NetResp<AddressBookBean>> {
                return RetrofitManager.exec(serviceNew.contacts())
            }
        }.asLiveData()
    }

    fun contactsOrder(): LiveData<Resource<AddressBookBean>> {
        return object : NetworkBoundResource2<AddressBookBean>() {
            override fun loadFromNet(): LiveData<NetResp<AddressBookBean>> {
                return RetrofitManager.exec(serviceNew.contactsOrder())
            }
        }.asLiveData()
    }

    /**
     * userId is a String here, while the body classes further down carry user IDs as Int.
     */
    fun ticketUserInfo(userId: String): LiveData<Resource<TicketUserInfo>> {
        return object : NetworkBoundResource2<TicketUserInfo>() {
            override fun loadFromNet(): LiveData<NetResp<TicketUserInfo>> {
                return RetrofitManager.exec(serviceNew.ticketUserInfo(userId))
            }
        }.asLiveData()
    }

    /**
     * ticketSn identifies the ticket. The same String key is used by the detail, trace, action and
     * revoke methods below.
     */
    fun ticketReadNum(ticketSn: String): LiveData<Resource<Int>> {
        return object : NetworkBoundResource2<Int>() {
            override fun loadFromNet(): LiveData<NetResp<Int>> {
                return RetrofitManager.exec(serviceNew.ticketReadNum(ticketSn))
            }
        }.asLiveData()
    }

    /**
     * Only the two paging values are required. Every filter defaults to null, so callers pass the
     * ones they need by name, e.g. ticketList(1, 20, keyword = "x").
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
        readFlag: String? = null,
    ): LiveData<Resource<ListResponse<TicketEntity>>> {
        return object : NetworkBoundResource2<ListResponse<TicketEntity>>() {
            override fun loadFromNet(): LiveData<NetResp<ListResponse<TicketEntity>>> {
                // The service call is wrapped with toLiveData(). The nullable filters are passed
                // through even when null, so how a missing filter is sent depends on SbpService.
                return serviceNew.ticketList(
                    pageSize, pageNum, taskStage, notifyType, applicationKey, keyword, owner,
                    ticketStatus, readFlag
                ).toLiveData()
            }

        }.asLiveData()
    }

    /**
     * Compared with ticketList, this takes no notifyType or owner. The remaining arguments go to
     * ticketNewList in the same order as this signature.
     */
    fun ticketNewList(
        pageNum: Int,
        pageSize: Int,
        taskStage: String? = null,
        applicationKey: String? = null,
        keyword: String? = null,
        ticketStatus: Int? = null,
        readFlag: String? = null,
    ): LiveData<Resource<ListResponse<TicketEntity>>> {
        return object : NetworkBoundResource2<ListResponse<TicketEntity>>() {
            override fun loadFromNet(): LiveData<NetResp<ListResponse<TicketEntity>>> {
                return serviceNew.ticketNewList(
                    pageNum, pageSize, taskStage, applicationKey, keyword,
                    ticketStatus, readFlag
                ).toLiveData()
            }

        }.asLiveData()
    }


    /**
     * Loads the list of application filter options. Together with statusFilterList it supplies
     * values a caller can feed back into the ticket list filters.
     */
    fun applicationFilterList(): LiveData<Resource<MutableList<ApplicationFilterBean>>> {
        return object : NetworkBoundResource2<MutableList<ApplicationFilterBean>>() {
            override fun loadFromNet(): LiveData<NetResp<MutableList<ApplicationFilterBean>>> {
                return serviceNew.applicationFilterList().toLiveData()
            }

        }.asLiveData()
    }


    fun statusFilterList(): LiveData<Resource<MutableList<StatusFilterBean>>> {
        return object : NetworkBoundResource2<MutableList<StatusFilterBean>>() {
            override fun loadFromNet(): LiveData<NetResp<MutableList<StatusFilterBean>>> {
                return serviceNew.statusFilterList().toLiveData()
            }

        }.asLiveData()
    }


    /**
     * templateKey selects the form template. Its fields are what formSubmit later sends back as
     * FormTemplateEntity items.
     */
    fun formTemplate(templateKey: String): LiveData<Resource<FormTemplateDetailEntity>> {
        return object : NetworkBoundResource2<FormTemplateDetailEntity>() {
            override fun loadFromNet(): LiveData<NetResp<FormTemplateDetailEntity>> {
                return serviceNew.formTemplate(templateKey).toLiveData()
            }

        }.asLiveData()
    }

    /**
     * applicationId is forwarded unchanged and the process bean is returned as is.
     */
    fun applicationProcess(applicationId: String): LiveData<Resource<ApplicationProcessBean>> {
        return object : NetworkBoundResource2<ApplicationProcessBean>() {
            override fun loadFromNet(): LiveData<NetResp<ApplicationProcessBean>> {
                return serviceNew.applicationProcess(applicationId).toLiveData()
            }

        }.asLiveData()
    }

    /**
     * The body is built once, before the resource object, and the loadFromNet closure captures
     * that same instance.
     */
    fun formSubmit(
        templateId: String,
        templateKey: String,
        fieldList: List<FormTemplateEntity>
    ): LiveData<Resource<Int>> {
        // recordContent carries the whole field list serialized by Gson as one JSON string. It is
        // a string value inside the body, not a nested object: two fields give "[{...},{...}]" and
        // an empty list gives "[]".
        val body = BodyBuilder()
            .put("templateId", templateId)
            .put("templateKey", templateKey)
            .put("recordContent", Gson().toJson(fieldList))
            .build()

        return object : NetworkBoundResource2<Int>() {
            override fun loadFromNet(): LiveData<NetResp<Int>> {
                return serviceNew.formSubmit(body).toLiveData()
            }

        }.asLiveData()
    }

    /**
     * Sends a temporary task to the dispatchTaskCreate endpoint. The parameter names are used
     * unchanged as the body keys.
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
        proList: List<TicketHandlerUserEntity>,
        auditorList: List<TicketHandlerUserEntity>
    ): LiveData<Resource<Any>> {
        // personnel and personnelName are built from the same proList in the same order, so the ID
        // at position i matches the name at position i. For IDs 5 and 9 personnel is "5,9"; an
        // empty list gives "". A null realname appears as the text null. For auditors only the IDs
        // are sent, never their names.
        val body = BodyBuilder()
            .put("taskName", taskName)
            .put("bulidingId", bulidingId)
            .put("bulidingName", bulidingName)
            .put("patroRouteId", patroRouteId)
            .put("startDate", startDate)
            .put("endDate", endDate)
            .put("plannedDuration", plannedDuration)
            .put("describe", describe)
            .put("personnel", proList.map { it.userId }.joinToString(","))
            .put("personnelName", proList.map { it.realname }.joinToString(","))
            .put("auditor", auditorList.map { it.userId }.joinToString(","))
            .build()

        // The result type is Any, so the response payload is passed on without being read.
        return object : NetworkBoundResource2<Any>() {
            override fun loadFromNet(): LiveData<NetResp<Any>> {
                return serviceNew.dispatchTaskCreate(body).toLiveData()
            }

        }.asLiveData()
    }

    /**
     * formRecordId receives ticketCreate's key argument, and userIds is the comma-joined string of
     * IDs, not a list.
     */
    private data class OrderCreateBody(
        val formRecordId: Int,
        val flowType: Int,
        val userIds: String
    )

    /**
     * tppsKey goes to the service call next to the body rather than inside it. key, flowType and
     * the ID list form the body.
     */
    fun ticketCreate(
        tppsKey: String,
        key: Int,
        flowType: Int,
        list: List<Int>
    ): LiveData<Resource<OrderCreateResultBean>> {

        /**
         * For listOf(12, 40) this gives "12,40"; an empty list gives "".
         */
        val s = list.joinToString(",")
        /**
         * The arguments are positional, so key fills formRecordId. Keep this order in step with
         * the OrderCreateBody properties.
         */
        val body = OrderCreateBody(key, flowType, s).toRequestBody()

        return object : NetworkBoundResource2<OrderCreateResultBean>() {
            override fun loadFromNet(): LiveData<NetResp<OrderCreateResultBean>> {
                return serviceNew.ticketCreate(tppsKey, body).toLiveData()
            }

        }.asLiveData()
    }

    /**
     * All filter arguments are nullable with no defaults, so every call must pass all eight
     * values, using null for an unused filter. startTime and endTime are Long values forwarded
     * unchanged.
     */
    fun patrolPage(
        type: Int,
        pageNum: Int,
        pageSize: Int,
        status: Int?,
        result: Int?,
        orderSn: String?,
        startTime: Long?,
        endTime: Long?,
    ): LiveData<Resource<ListResponse<PatrolPageBean>>> {
        return object : NetworkBoundResource2<ListResponse<PatrolPageBean>>() {
            override fun loadFromNet(): LiveData<NetResp<ListResponse<PatrolPageBean>>> {
                return RetrofitManager.exec(
                    serviceNew.patrolPage(
                        type,
                        pageNum,
                        pageSize,
                        status,
                        result,
                        orderSn,
                        startTime,
                        endTime
                    )
                )

            }

        }.asLiveData()
    }

    /**
     * Only paging arguments. Unlike the patrol and ticket lists, no filters are sent.
     */
    fun homePage(pageNum: Int, pageSize: Int): LiveData<Resource<ListResponse<HomePageBean>>> {
        return object : NetworkBoundResource2<ListResponse<HomePageBean>>() {
            override fun loadFromNet(): LiveData<NetResp<ListResponse<HomePageBean>>> {
                return RetrofitManager.exec(
                    serviceNew.homePage(pageNum, pageSize)
                )

            }

        }.asLiveData()
    }

    /**
     * pageSize defaults to 10 and noticeType to null, so noticePage(1) asks for the first page
     * with no type filter.
     */
    fun noticePage(
        pageNum: Int,
        pageSize: Int = 10,
        noticeType: String? = null
    ): LiveData<Resource<ListResponse<NoticePageBean>>> {
        return object : NetworkBoundResource2<ListResponse<NoticePageBean>>() {
            override fun loadFromNet(): LiveData<NetResp<ListResponse<NoticePageBean>>> {
                return RetrofitManager.exec(
                    serviceNew.noticePage(
                        pageNum,
                        pageSize,
                        noticeType
                    )
                )
            }

        }.asLiveData()
    }

    /**
     * pageSize has a default, but dayBegin and dayEnd after it do not. To use the default, the day
     * arguments must be passed by name, e.g. classificationPage(1, dayBegin = a, dayEnd = b). The
     * same holds for the four paged statistics methods below.
     */
    fun classificationPage(
        pageNum: Int,
        pageSize: Int = 10,
        dayBegin: String,
        dayEnd: String,
    ): LiveData<Resource<ListResponse<ClassificationBean>>> {
        return object : NetworkBoundResource2<ListResponse<ClassificationBean>>() {
            override fun loadFromNet(): LiveData<NetResp<ListResponse<ClassificationBean>>> {
                return RetrofitManager.exec(
                    serviceNew.classificationPage(
                        pageNum,
                        pageSize,
                        dayBegin,
                        dayEnd
                    )
                )
            }

        }.asLiveData()
    }

    /**
     * Same paging and day-range arguments as classificationPage; the items are PatropHomeBean.
     */
    fun patrolAddressPage(
        pageNum: Int,
        pageSize: Int = 10,
        dayBegin: String,
        dayEnd: String,
    ): LiveData<Resource<ListResponse<PatropHomeBean>>> {
        return object : NetworkBoundResource2<ListResponse<PatropHomeBean>>() {
            override fun loadFromNet(): LiveData<NetResp<ListResponse<PatropHomeBean>>> {
                return RetrofitManager.exec(
                    serviceNew.patrolAddressPage(
                        pageNum,
                        pageSize,
                        dayBegin,
                        dayEnd
                    )
                )
            }

        }.asLiveData()
    }

    /**
     * Same argument pattern; the items are DepartmentsBean.
     */
    fun departmentsPage(
        pageNum: Int,
        pageSize: Int = 10,
        dayBegin: String,
        dayEnd: String,
    ): LiveData<Resource<ListResponse<DepartmentsBean>>> {
        return object : NetworkBoundResource2<ListResponse<DepartmentsBean>>() {
            override fun loadFromNet(): LiveData<NetResp<ListResponse<DepartmentsBean>>> {
                return RetrofitManager.exec(
                    serviceNew.departmentsPage(
                        pageNum,
                        pageSize,
                        dayBegin,
                        dayEnd
                    )
                )
            }

        }.asLiveData()
    }

    /**
     * userPage and patrolUserPage both return UserBean pages with identical arguments. Only the
     * endpoint differs.
     */
    fun userPage(
        pageNum: Int,
        pageSize: Int = 10,
        dayBegin: String,
        dayEnd: String,
    ): LiveData<Resource<ListResponse<UserBean>>> {
        return object : NetworkBoundResource2<ListResponse<UserBean>>() {
            override fun loadFromNet(): LiveData<NetResp<ListResponse<UserBean>>> {
                return RetrofitManager.exec(
                    serviceNew.userPage(
                        pageNum,
                        pageSize,
                        dayBegin,
                        dayEnd
                    )
                )
            }

        }.asLiveData()
    }

    fun patrolUserPage(
        pageNum: Int,
        pageSize: Int = 10,
        dayBegin: String,
        dayEnd: String,
    ): LiveData<Resource<ListResponse<UserBean>>> {
        return object : NetworkBoundResource2<ListResponse<UserBean>>() {
            override fun loadFromNet(): LiveData<NetResp<ListResponse<UserBean>>> {
                return RetrofitManager.exec(
                    serviceNew.patrolUserPage(
                        pageNum,
                        pageSize,
                        dayBegin,
                        dayEnd
                    )
                )
            }

        }.asLiveData()
    }

    /**
     * type selects which set of patrol filter options is returned.
     */
    fun filterLimit(
        type: Int
    ): LiveData<Resource<MutableList<SbpPatrolFilterBean>>> {
        return object : NetworkBoundResource2<MutableList<SbpPatrolFilterBean>>() {
            override fun loadFromNet(): LiveData<NetResp<MutableList<SbpPatrolFilterBean>>> {
                return serviceNew.filterLimit(
                    type
                ).toLiveData()
            }

        }.asLiveData()
    }

    /**
     * Like patrolPage, but it filters by taskSn instead of orderSn and has no result filter. All
     * nullable filters must still be passed.
     */
    fun inspectPage(
        type: Int,
        pageNum: Int,
        pageSize: Int,
        status: Int?,
        taskSn: String?,
        startTime: Long?,
        endTime: Long?,
    ): LiveData<Resource<ListResponse<InspectPageBean>>> {
        return object : NetworkBoundResource2<ListResponse<InspectPageBean>>() {
            override fun loadFromNet(): LiveData<NetResp<ListResponse<InspectPageBean>>> {
                return serviceNew.inspectPage(
                    type,
                    pageNum,
                    pageSize,
                    status,
                    taskSn,
                    startTime,
                    endTime
                ).toLiveData()
            }

        }.asLiveData()
    }

    /**
     * The result maps a String key to a list of filter options, so one response can carry several
     * option groups.
     */
    fun filterCondition(
        type: Int
    ): LiveData<Resource<Map<String, List<SbpInspectFilterBean>>>> {
        return object : NetworkBoundResource2<Map<String, List<SbpInspectFilterBean>>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, List<SbpInspectFilterBean>>>> {
                return serviceNew.filterCondition(
                    type
                ).toLiveData()
            }

        }.asLiveData()
    }

    /**
     * Reads the ticket by its ticketSn. The next several methods take the same key and call other
     * read endpoints.
     */
    fun ticketDetail(
        ticketSn: String
    ): LiveData<Resource<TicketDetailBean>> {
        return object : NetworkBoundResource2<TicketDetailBean>() {
            override fun loadFromNet(): LiveData<NetResp<TicketDetailBean>> {
                return serviceNew.ticketDetail(ticketSn).toLiveData()
            }

        }.asLiveData()
    }

    fun superviseCountDown(
        ticketSn: String
    ): LiveData<Resource<TicketSuperviseCountDownBean>> {
        return object : NetworkBoundResource2<TicketSuperviseCountDownBean>() {
            override fun loadFromNet(): LiveData<NetResp<TicketSuperviseCountDownBean>> {
                return serviceNew.superviseCountDown(ticketSn).toLiveData()
            }

        }.asLiveData()
    }

    fun formRecordInfo(
        recordId: String
    ): LiveData<Resource<FormSubmitEntity>> {
        return object : NetworkBoundResource2<FormSubmitEntity>() {
            override fun loadFromNet(): LiveData<NetResp<FormSubmitEntity>> {
                return serviceNew.formRecordInfo(recordId).toLiveData()
            }

        }.asLiveData()
    }

    fun ticketTraces(
        ticketSn: String
    ): LiveData<Resource<TicketTracesBean>> {
        return object : NetworkBoundResource2<TicketTracesBean>() {
            override fun loadFromNet(): LiveData<NetResp<TicketTracesBean>> {
                return serviceNew.ticketTraces(ticketSn).toLiveData()
            }

        }.asLiveData()
    }

    /**
     * Returns the actions bean for the ticket. The action methods further down (assign, accept,
     * complete and so on) each call their own endpoint.
     */
    fun ticketActions(
        ticketSn: String
    ): LiveData<Resource<TicketActionsBean>> {
        return object : NetworkBoundResource2<TicketActionsBean>() {
            override fun loadFromNet(): LiveData<NetResp<TicketActionsBean>> {
                return serviceNew.ticketActions(ticketSn).toLiveData()
            }

        }.asLiveData()
    }

    /**
     * Sends only the ticketSn. The result is a map of String to Boolean, the shape most ticket
     * actions here return.
     */
    fun ticketRevoke(
        ticketSn: String
    ): LiveData<Resource<Map<String, Boolean>>> {
        return object : NetworkBoundResource2<Map<String, Boolean>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Boolean>>> {
                return serviceNew.ticketRevoke(ticketSn).toLiveData()
            }

        }.asLiveData()
    }

    /**
     * userType defaults to 1 when omitted. ticketSn and taskId are both required Strings.
     */
    fun ticketUserList(
        ticketSn: String,
        taskId: String,
        userType: Int = 1
    ): LiveData<Resource<List<TicketHandlerBean>>> {
        return object : NetworkBoundResource2<List<TicketHandlerBean>>() {
            override fun loadFromNet(): LiveData<NetResp<List<TicketHandlerBean>>> {
                return serviceNew.ticketUserList(ticketSn, taskId, userType).toLiveData()
            }

        }.asLiveData()
    }
    /**
     * Unlike ticketUserList, this keys the lookup by applicationId and a String type, with no
     * default.
     */
    fun orderUserList(
        applicationId: String,
        type: String
    ): LiveData<Resource<List<TicketHandlerBean>>> {
        return object : NetworkBoundResource2<List<TicketHandlerBean>>() {
            override fun loadFromNet(): LiveData<NetResp<List<TicketHandlerBean>>> {
                return serviceNew.orderUserList(applicationId, type).toLiveData()
            }

        }.asLiveData()
    }

    fun userTicketCount(
        userId: String,
        taskStage: String = "todo"
    ): LiveData<Resource<Int>> {
        return object : NetworkBoundResource2<Int>() {
            override fun loadFromNet(): LiveData<NetResp<Int>> {
                return serviceNew.userTicketCount(userId, taskStage).toLiveData()
            }

        }.asLiveData()
    }

    /**
     * The templates come back as plain strings, unlike patrolReplyTemplateList, which returns
     * beans.
     */
    fun replyTemplateList(
        actionKey: String
    ): LiveData<Resource<List<String>>> {
        return object : NetworkBoundResource2<List<String>>() {
            override fun loadFromNet(): LiveData<NetResp<List<String>>> {
                return serviceNew.replyTemplateList(actionKey).toLiveData()
            }

        }.asLiveData()
    }

    /**
     * nextUserIds is a list of Int, not the comma-joined string that the patrol and order bodies
     * use.
     */
    private data class AssignBody(
        val commentText: String,
        val nextUserIds: List<Int>,
        val urgencyLevel: Int
    )

    /**
     * opinion fills commentText and the selected users become nextUserIds. ticketSn and taskId
     * travel on the service call, not in the body.
     */
    fun assign(
        ticketSn: String,
        taskId: String,
        user: List<TicketHandlerUserEntity>,
        opinion: String,
        urgencyLevel: Int
    ): LiveData<Resource<Map<String, Boolean>>> {
        /**
         * Keeps only the userId of each selected user, in order. An empty selection gives an empty
         * list.
         */
        val list = user.map { it.userId }
        val body = AssignBody(opinion, list, urgencyLevel).toRequestBody()
        return object : NetworkBoundResource2<Map<String, Boolean>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Boolean>>> {
                return serviceNew.assign(
                    ticketSn,
                    taskId,
                    body
                ).toLiveData()
            }

        }.asLiveData()
    }

    /**
     * No body is sent; ticketSn and taskId alone identify what is accepted.
     */
    fun accept(ticketSn: String, taskId: String): LiveData<Resource<Map<String, Boolean>>> {
        return object : NetworkBoundResource2<Map<String, Boolean>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Boolean>>> {
                return serviceNew.accept(ticketSn, taskId).toLiveData()
            }

        }.asLiveData()
    }

    /**
     * Like accept, it sends no body, only the two keys.
     */
    fun beginDeal(ticketSn: String, taskId: String): LiveData<Resource<Map<String, Boolean>>> {
        return object : NetworkBoundResource2<Map<String, Boolean>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Boolean>>> {
                return serviceNew.beginDeal(ticketSn, taskId).toLiveData()
            }

        }.asLiveData()
    }

    /**
     * Shared by comment and complete. Text goes under commentText and image paths under
     * commentPicture.
     */
    private data class CompleteBody(
        val commentText: String,
        val commentPicture: List<String>
    )

    /**
     * Used only by cooperatorComplete. It sends the same kind of data as CompleteBody under the
     * keys content and picUrl.
     */
    private data class CooperatorCompleteBody(
        val content: String,
        val picUrl: List<String>
    )


    /**
     * photoPath is a single string. It is split into a list before being sent, and ticketSn goes
     * on the call, not in the body.
     */
    fun comment(
        ticketSn: String,
        commentText: String,
        photoPath: String
    ): LiveData<Resource<Map<String, Boolean>>> {
        /**
         * The split is done by ImageBrowseActivity.splitImageUrl. The same helper is used by
         * goBack, transfer, complete, audit and commentEvaluation.
         */
        val list = ImageBrowseActivity.splitImageUrl(photoPath)
        val body = CompleteBody(commentText, list).toRequestBody()

        return object : NetworkBoundResource2<Map<String, Boolean>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Boolean>>> {
                return serviceNew.comment(
                    ticketSn,
                    body
                ).toLiveData()
            }

        }.asLiveData()
    }

    /**
     * Unlike the other ticket bodies, this one carries ticketSn itself, because the
     * commentEvaluation service call takes only the body.
     */
    private data class CompleteEvaBody(
        val ticketSn: String,
        val evaluationContent: String,
        val evaluationPicture: List<String>,
        val compositeEvaluation: Int,
        val serviceQuality: Int,
        val serviceEfficiency: Int,
        val serviceAttitude: Int
    )

    /**
     * The four ratings are Int values passed as given; no range is checked here.
     */
    fun commentEvaluation(
        ticketSn: String,
        evaluationContent: String,
        evaluationPicture: String,
        compositeEvaluation: Int,
        serviceQuality: Int,
        serviceEfficiency: Int,
        serviceAttitude: Int
    ): LiveData<Resource<Map<String, Boolean>>> {
        val list = ImageBrowseActivity.splitImageUrl(evaluationPicture)
        /**
         * The arguments are positional and four of them are Int, so a wrong order would still
         * compile. Keep them in step with the CompleteEvaBody properties.
         */
        val body = CompleteEvaBody(
            ticketSn,
            evaluationContent,
            list,
            compositeEvaluation,
            serviceQuality,
            serviceEfficiency,
            serviceAttitude
        ).toRequestBody()

        return object : NetworkBoundResource2<Map<String, Boolean>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Boolean>>> {
                return serviceNew.commentEvaluation(
                    body
                ).toLiveData()
            }

        }.asLiveData()
    }

    /**
     * The user's text is sent under reason and the image paths under picUrl.
     */
    private data class GobackBody(
        val reason: String,
        val picUrl: List<String>
    )

    /**
     * input fills GobackBody.reason. ticketSn and taskId stay on the service call.
     */
    fun goBack(
        ticketSn: String,
        taskId: String,
        input: String,
        photoPath: String
    ): LiveData<Resource<Map<String, Boolean>>> {
        val list = ImageBrowseActivity.splitImageUrl(photoPath)
        val body = GobackBody(input, list).toRequestBody()
        return object : NetworkBoundResource2<Map<String, Boolean>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Boolean>>> {
                return serviceNew.goBack(
                    ticketSn,
                    taskId,
                    body
                ).toLiveData()
            }

        }.asLiveData()

    }

    /**
     * hungDownTime is a String passed exactly as the caller formats it; keepHangOut is an Int
     * flag.
     */
    private data class HangUpBody(
        val hungDownTime: String,
        val reason: String,
        val keepHangOut: Int
    )

    /**
     * Parameter order matches HangUpBody, so the three values go straight into it.
     */
    fun hungUp(
        ticketSn: String,
        taskId: String,
        hungDownTime: String,
        reason: String,
        keepHangOut: Int
    ): LiveData<Resource<Map<String, Boolean>>> {
        val body = HangUpBody(hungDownTime, reason, keepHangOut).toRequestBody()
        return object : NetworkBoundResource2<Map<String, Boolean>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Boolean>>> {
                return serviceNew.hungUp(
                    ticketSn,
                    taskId,
                    body
                ).toLiveData()
            }

        }.asLiveData()
    }

    /**
     * Only taskId is sent; the Int result is returned as is.
     */
    fun hungUpDays(
        taskId: String
    ): LiveData<Resource<Int>> {
        return object : NetworkBoundResource2<Int>() {
            override fun loadFromNet(): LiveData<NetResp<Int>> {
                return serviceNew.hungUpDays(
                    taskId
                ).toLiveData()
            }

        }.asLiveData()
    }

    /**
     * No body is sent, only ticketSn and taskId.
     */
    fun hungDown(ticketSn: String, taskId: String): LiveData<Resource<Map<String, Boolean>>> {
        return object : NetworkBoundResource2<Map<String, Boolean>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Boolean>>> {
                return serviceNew.hungDown(
                    ticketSn,
                    taskId
                ).toLiveData()
            }

        }.asLiveData()
    }


    /**
     * cooperatorUserIds is a list of Int, like AssignBody and unlike the comma strings in the
     * patrol bodies.
     */
    private data class AddCooperatorBody(
        val cooperatorUserIds: List<Int>
    )

    fun addCollaborators(
        ticketSn: String,
        taskId: String,
        list: List<TicketHandlerUserEntity>
    ): LiveData<Resource<Map<String, Boolean>>> {

        /**
         * Keeps each selected user's userId in the original order.
         */
        val list1 = list.map { it.userId }
        val body = AddCooperatorBody(list1).toRequestBody()

        return object : NetworkBoundResource2<Map<String, Boolean>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Boolean>>> {
                return serviceNew.addCollaborators(
                    ticketSn,
                    taskId,
                    body
                ).toLiveData()
            }

        }.asLiveData()
    }

    /**
     * Carries one target userId, the message under content, and the image list under picUrl.
     */
    private data class ReassignBody(
        val userId: Int,
        val content: String,
        val picUrl: List<String>
    )

    /**
     * Transfers to a single user given by Int id, so no list joining is done here.
     */
    fun transfer(
        ticketSn: String,
        taskId: String,
        userId: Int,
        input: String,
        photoPath: String
    ): LiveData<Resource<Map<String, Boolean>>> {

        val list = ImageBrowseActivity.splitImageUrl(photoPath)
        val body = ReassignBody(userId, input, list).toRequestBody()
        return object : NetworkBoundResource2<Map<String, Boolean>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Boolean>>> {
                return serviceNew.transfer(
                    ticketSn,
                    taskId,
                    body
                ).toLiveData()
            }

        }.asLiveData()
    }

    /**
     * Uses the same CompleteBody as comment, with input as commentText, but also sends taskId on
     * the call.
     */
    fun complete(
        ticketSn: String,
        taskId: String,
        input: String,
        photoPath: String
    ): LiveData<Resource<Map<String, Boolean>>> {

        val list = ImageBrowseActivity.splitImageUrl(photoPath)
        val body = CompleteBody(input, list).toRequestBody()

        return object : NetworkBoundResource2<Map<String, Boolean>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Boolean>>> {
                return serviceNew.complete(
                    ticketSn,
                    taskId,
                    body
                ).toLiveData()
            }

        }.asLiveData()
    }

    fun cooperatorComplete(
        ticketSn: String,
        taskId: String,
        input: String,
        photoPath: String
    ): LiveData<Resource<Map<String, Boolean>>> {

        // This uses the toPhotoList extension rather than splitImageUrl, so the split rules can
        // differ from the other ticket actions.
        val list = photoPath.toPhotoList()
        val body = CooperatorCompleteBody(input, list).toRequestBody()
        return object : NetworkBoundResource2<Map<String, Boolean>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Boolean>>> {
                return serviceNew.cooperatorComplete(
                    ticketSn,
                    taskId,
                    body
                ).toLiveData()
            }

        }.asLiveData()
    }

    /**
     * auditResult is a Boolean here, while the patrol review body uses an Int.
     */
    private data class AuditBody(
        val auditResult: Boolean,
        val commentText: String,
        val commentPicture: List<String>
    )

    /**
     * auditResult, input and the split photo list make up the body in that order.
     */
    fun audit(
        ticketSn: String,
        taskId: String,
        auditResult: Boolean,
        input: String,
        photoPath: String
    ): LiveData<Resource<Map<String, Boolean>>> {
        val list = ImageBrowseActivity.splitImageUrl(photoPath)
        val body = AuditBody(auditResult, input, list).toRequestBody()

        return object : NetworkBoundResource2<Map<String, Boolean>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Boolean>>> {
                return serviceNew.audit(
                    ticketSn,
                    taskId,
                    body
                ).toLiveData()
            }

        }.asLiveData()
    }

    /**
     * Only ticketSn is sent, the same as ticketRevoke but to the recall endpoint.
     */
    fun recall(ticketSn: String): LiveData<Resource<Map<String, Boolean>>> {
        return object : NetworkBoundResource2<Map<String, Boolean>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Boolean>>> {
                return serviceNew.recall(ticketSn).toLiveData()
            }

        }.asLiveData()
    }

    fun superviseInfo(
        ticketSn: String
    ): LiveData<Resource<SuperviseInfoBean>> {
        return object : NetworkBoundResource2<SuperviseInfoBean>() {
            override fun loadFromNet(): LiveData<NetResp<SuperviseInfoBean>> {
                return serviceNew.superviseInfo(ticketSn).toLiveData()
            }

        }.asLiveData()
    }

    /**
     * level from supervise fills currLevel, and the text goes under commentText.
     */
    private data class SuperviseBody(
        val commentText: String,
        val currLevel: Int
    )

    /**
     * ticketSn goes on the call and the body holds the text and level.
     */
    fun supervise(
        ticketSn: String,
        input: String,
        level: Int
    ): LiveData<Resource<Map<String, Boolean>>> {
        val body = SuperviseBody(input, level).toRequestBody()
        return object : NetworkBoundResource2<Map<String, Boolean>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Boolean>>> {
                return serviceNew.supervise(ticketSn, body).toLiveData()
            }

        }.asLiveData()
    }

    fun patrolTaskDetail(
        id: String
    ): LiveData<Resource<PatrolTaskInfoBean>> {
        return object : NetworkBoundResource2<PatrolTaskInfoBean>() {
            override fun loadFromNet(): LiveData<NetResp<PatrolTaskInfoBean>> {
                return serviceNew.patrolTaskDetail(id).toLiveData()
            }

        }.asLiveData()
    }

    /**
     * type defaults to 1. The result is a list of the user entities that the dispatch and
     * collaborator methods take as input.
     */
    fun patrolList(
        id: String,
        type: Int = 1
    ): LiveData<Resource<MutableList<TicketHandlerUserEntity>>> {
        return object : NetworkBoundResource2<MutableList<TicketHandlerUserEntity>>() {
            override fun loadFromNet(): LiveData<NetResp<MutableList<TicketHandlerUserEntity>>> {
                return serviceNew.patrolList(id, type).toLiveData()
            }

        }.asLiveData()
    }

    /**
     * Takes no arguments, unlike patrolList, and returns the same user entity list type.
     */
    fun patrolTemList(): LiveData<Resource<MutableList<TicketHandlerUserEntity>>> {
        return object : NetworkBoundResource2<MutableList<TicketHandlerUserEntity>>() {
            override fun loadFromNet(): LiveData<NetResp<MutableList<TicketHandlerUserEntity>>> {
                return serviceNew.patrolTemList().toLiveData()
            }

        }.asLiveData()
    }

    /**
     * Same shape and default as patrolList, but for the inspector endpoint.
     */
    fun inspectorList(
        id: String,
        type: Int = 1
    ): LiveData<Resource<MutableList<TicketHandlerUserEntity>>> {
        return object : NetworkBoundResource2<MutableList<TicketHandlerUserEntity>>() {
            override fun loadFromNet(): LiveData<NetResp<MutableList<TicketHandlerUserEntity>>> {
                return serviceNew.inspectorList(id, type).toLiveData()
            }

        }.asLiveData()
    }

    /**
     * routeList and projectList are both keyed by buildingId. They return the route and project
     * entities used when building a temporary task.
     */
    fun routeList(buildingId: String): LiveData<Resource<MutableList<TemporaryRouterEntity>>> {
        return object : NetworkBoundResource2<MutableList<TemporaryRouterEntity>>() {
            override fun loadFromNet(): LiveData<NetResp<MutableList<TemporaryRouterEntity>>> {
                return serviceNew.routeList(buildingId).toLiveData()
            }

        }.asLiveData()
    }

    fun projectList(buildingId: String): LiveData<Resource<MutableList<TeamporaryProEntity>>> {
        return object : NetworkBoundResource2<MutableList<TeamporaryProEntity>>() {
            override fun loadFromNet(): LiveData<NetResp<MutableList<TeamporaryProEntity>>> {
                return serviceNew.projectList(buildingId).toLiveData()
            }

        }.asLiveData()
    }

    /**
     * patroller is a comma-joined string of user IDs, and the message goes under sendingReasons.
     */
    private data class PatrolDispatchBody(
        val taskId: Int,
        val patroller: String,
        val sendingReasons: String
    )

    fun dispatchTask(
        taskId: Int,
        list: List<TicketHandlerUserEntity>,
        input: String
    ): LiveData<Resource<MutableMap<String, Boolean>>> {
        /**
         * For IDs 3 and 7 this gives "3,7"; an empty list gives "".
         */
        val s = list.map { it.userId }.joinToString(",")
        val body = PatrolDispatchBody(taskId, s, input).toRequestBody()

        return object : NetworkBoundResource2<MutableMap<String, Boolean>>() {
            override fun loadFromNet(): LiveData<NetResp<MutableMap<String, Boolean>>> {
                return serviceNew.dispatchTask(body).toLiveData()
            }

        }.asLiveData()
    }

    /**
     * targetUsers joins IDs with commas, but targetUserName joins names with "/".
     */
    private data class InspectDispatchBody(
        val taskId: Int,
        val targetUsers: String,
        val targetUserName: String,
        val message: String
    )

    fun inspectDispatchTask(
        taskId: Int,
        list: List<TicketHandlerUserEntity>,
        input: String
    ): LiveData<Resource<Boolean>> {
        val s = list.map { it.userId }.joinToString(",")
        /**
         * For names A and B this gives "A/B". The patrol collaborator body joins names with commas
         * instead, so each method's separator should be kept as is.
         */
        val s1 = list.map { it.realname }.joinToString("/")
        val body = InspectDispatchBody(taskId, s, s1, input).toRequestBody()
        return object : NetworkBoundResource2<Boolean>() {
            override fun loadFromNet(): LiveData<NetResp<Boolean>> {
                return serviceNew.inspectDispatchTask(body).toLiveData()
            }

        }.asLiveData()
    }

    /**
     * Wraps only the taskId, so the patrol receipt endpoint gets it in a body.
     */
    private data class PatrolReceiptTaskBody(
        val taskId: Int
    )

    fun receiptTask(taskId: Int): LiveData<Resource<MutableMap<String, Boolean>>> {
        val body = PatrolReceiptTaskBody(taskId).toRequestBody()

        return object : NetworkBoundResource2<MutableMap<String, Boolean>>() {
            override fun loadFromNet(): LiveData<NetResp<MutableMap<String, Boolean>>> {
                return serviceNew.receiptTask(body).toLiveData()
            }

        }.asLiveData()
    }

    /**
     * The inspect variant sends id as a String directly on the call, with no body, unlike
     * receiptTask.
     */
    fun inspectReceiptTask(
        id: String
    ): LiveData<Resource<Boolean>> {
        return object : NetworkBoundResource2<Boolean>() {
            override fun loadFromNet(): LiveData<NetResp<Boolean>> {
                return serviceNew.inspectReceiptTask(id).toLiveData()
            }

        }.asLiveData()
    }

    /**
     * taskId is a String here, while most patrol action bodies carry it as Int.
     */
    fun startPatrol(taskId: String): LiveData<Resource<MutableMap<String, Boolean>>> {
        return object : NetworkBoundResource2<MutableMap<String, Boolean>>() {
            override fun loadFromNet(): LiveData<NetResp<MutableMap<String, Boolean>>> {
                return serviceNew.startPatrol(taskId).toLiveData()
            }

        }.asLiveData()
    }

    /**
     * The result maps String keys to Int counts. The inspect counterpart below returns a single
     * Int.
     */
    fun patrolTaskCount(userId: String): LiveData<Resource<MutableMap<String, Int>>> {
        return object : NetworkBoundResource2<MutableMap<String, Int>>() {
            override fun loadFromNet(): LiveData<NetResp<MutableMap<String, Int>>> {
                return serviceNew.patrolTaskCount(userId).toLiveData()
            }

        }.asLiveData()
    }

    fun inspectTaskCount(userId: String): LiveData<Resource<Int>> {
        return object : NetworkBoundResource2<Int>() {
            override fun loadFromNet(): LiveData<NetResp<Int>> {
                return serviceNew.inspectTaskCount(userId).toLiveData()
            }

        }.asLiveData()
    }

    /**
     * collaborators and collaboratorNames are parallel comma-joined strings built from the same
     * list.
     */
    private data class PatrolAddCollaboratorBody(
        val taskId: Int,
        val collaborators: String,
        val collaboratorNames: String
    )

    fun patrolAddCollaborator(
        taskId: Int,
        list: List<TicketHandlerUserEntity>
    ): LiveData<Resource<MutableMap<String, Boolean>>> {

        val s = list.map { it.userId }.joinToString(",")
        /**
         * Names are joined with commas here. A null realname appears as the text null.
         */
        val s1 = list.map { it.realname }.joinToString(",")
        val body = PatrolAddCollaboratorBody(taskId, s, s1).toRequestBody()
        return object : NetworkBoundResource2<MutableMap<String, Boolean>>() {
            override fun loadFromNet(): LiveData<NetResp<MutableMap<String, Boolean>>> {
                return serviceNew.patrolAddCollaborator(body).toLiveData()
            }

        }.asLiveData()
    }

    /**
     * Uses the same targetUsers and targetUserName keys as InspectDispatchBody.
     */
    private data class InspectAddCollaboratorBody(
        val taskId: Int,
        val targetUsers: String,
        val targetUserName: String,
    )

    fun inspectAddCollaborator(
        taskId: Int,
        list: List<TicketHandlerUserEntity>
    ): LiveData<Resource<Boolean>> {
        val s = list.map { it.userId }.joinToString(",")
        /**
         * The "/" separator matches inspectDispatchTask, not the comma used by
         * patrolAddCollaborator.
         */
        val s1 = list.map { it.realname }.joinToString("/")
        val body = InspectAddCollaboratorBody(taskId, s, s1).toRequestBody()
        return object : NetworkBoundResource2<Boolean>() {
            override fun loadFromNet(): LiveData<NetResp<Boolean>> {
                return serviceNew.inspectAddCollaborator(body).toLiveData()
            }

        }.asLiveData()
    }

    /**
     * userId is the transfer target and userName is its display name. The reason text goes under
     * reason.
     */
    private data class PatrolTransferBody(
        val taskId: Int,
        val userId: Int,
        val reason: String,
        val userName: String
    )

    fun patrolTransferTask(
        taskId: Int,
        input: String,
        user: TicketHandlerUserEntity
    ): LiveData<Resource<MutableMap<String, Boolean>>> {
        /**
         * A null realname is sent as an empty string, so userName is never null.
         */
        val body = PatrolTransferBody(
            taskId,
            user.userId,
            input,
            user.realname ?: ""
        ).toRequestBody()

        return object : NetworkBoundResource2<MutableMap<String, Boolean>>() {
            override fun loadFromNet(): LiveData<NetResp<MutableMap<String, Boolean>>> {
                return serviceNew.patrolTransferTask(body).toLiveData()
            }

        }.asLiveData()
    }

    /**
     * The same data as PatrolTransferBody, under the keys targetUser, message and targetUserName.
     */
    private data class InspectTransferBody(
        val taskId: Int,
        val targetUser: Int,
        val message: String,
        val targetUserName: String
    )

    fun inspectTransferTask(
        taskId: Int,
        input: String,
        user: TicketHandlerUserEntity
    ): LiveData<Resource<Boolean>> {
        /**
         * realname falls back to "" the same way as in patrolTransferTask.
         */
        val body = InspectTransferBody(
            taskId,
            user.userId,
            input,
            user.realname ?: ""
        ).toRequestBody()

        return object : NetworkBoundResource2<Boolean>() {
            override fun loadFromNet(): LiveData<NetResp<Boolean>> {
                return serviceNew.inspectTransferTask(body).toLiveData()
            }

        }.asLiveData()
    }

    fun patrolReplyTemplateList(): LiveData<Resource<MutableList<PatrolReplyTemplateBean>>> {
        return object : NetworkBoundResource2<MutableList<PatrolReplyTemplateBean>>() {
            override fun loadFromNet(): LiveData<NetResp<MutableList<PatrolReplyTemplateBean>>> {
                return serviceNew.patrolReplyTemplateList().toLiveData()
            }

        }.asLiveData()
    }

    /**
     * The property order is taskId, result, sendingReasons, recordPhoto, isForce, deviceId,
     * deviceName. Both device fields are Strings, so swapping them in the constructor call would
     * still compile.
     */
    private data class PatrolHandleTaskBody(
        val taskId: Int,
        val result: Int,
        val sendingReasons: String,
        val recordPhoto: String,
        val isForce: Int,
        val deviceId: String,
        val deviceName: String,
    )

    /**
     * imgPath is sent as one string under recordPhoto and is not split into a list, unlike the
     * ticket actions.
     */
    fun patrolHandleTask(
        taskId: Int,
        result: Int,
        inputText: String,
        imgPath: String,
        isForce: Int,
    ): LiveData<Resource<PatrolHandleResultBean>> {
        /**
         * Both values are read from android.os.Build each time this method is called. deviceName
         * comes from Build.DEVICE and deviceId from Build.ID.
         */
        val deviceName = Build.DEVICE
        val deviceId = Build.ID
        /**
         * The arguments are positional and match the PatrolHandleTaskBody order, with deviceId
         * passed before deviceName.
         */
        val body = PatrolHandleTaskBody(
            taskId,
            result,
            inputText,
            imgPath,
            isForce,
            deviceId,
            deviceName
        ).toRequestBody()

        return object : NetworkBoundResource2<PatrolHandleResultBean>() {
            override fun loadFromNet(): LiveData<NetResp<PatrolHandleResultBean>> {
                return serviceNew.patrolHandleTask(body).toLiveData()
            }

        }.asLiveData()
    }

    /**
     * Shared by inspectHandleTask and inspectCollaboratorHandle. deviceId comes before deviceName
     * in its constructor.
     */
    private data class InspectHandleBody(
        val taskId: Int,
        val deviceId: String,
        val deviceName: String,
        val message: String,
        val photo: String,
    )

    /**
     * Takes the device fields from Build the same way as patrolHandleTask, then wraps the text and
     * photo string.
     */
    fun inspectHandleTask(
        taskId: Int,
        input: String,
        photo: String
    ): LiveData<Resource<Boolean>> {
        val deviceName = Build.DEVICE
        val deviceId = Build.ID
        val body = InspectHandleBody(
            taskId, deviceId, deviceName, input, photo
        ).toRequestBody()

        return object : NetworkBoundResource2<Boolean>() {
            override fun loadFromNet(): LiveData<NetResp<Boolean>> {
                return serviceNew.inspectHandleTask(body).toLiveData()
            }

        }.asLiveData()
    }

    /**
     * Builds the same InspectHandleBody as inspectHandleTask but sends it to the collaborator
     * endpoint.
     */
    fun inspectCollaboratorHandle(
        taskId: Int,
        input: String,
        photo: String
    ): LiveData<Resource<Boolean>> {
        val deviceName = Build.DEVICE
        val deviceId = Build.ID
        val body = InspectHandleBody(
            taskId, deviceId, deviceName, input, photo
        ).toRequestBody()

        return object : NetworkBoundResource2<Boolean>() {
            override fun loadFromNet(): LiveData<NetResp<Boolean>> {
                return serviceNew.inspectCollaboratorHandle(body).toLiveData()
            }

        }.asLiveData()
    }

    /**
     * groupId is the only required filter besides taskId. The other filters default to null, so
     * callers name the ones they set.
     */
    fun inspectDevices(
        taskId: String,
        inspectStatus: Int? = null,
        groupId: Int,
        deviceNameAndDeviceSn: String? = null,
        deviceType: Int? = null,
        deviceTypeName: String? = null
    ): LiveData<Resource<InspectDeviceListBean>> {
        return object : NetworkBoundResource2<InspectDeviceListBean>() {
            override fun loadFromNet(): LiveData<NetResp<InspectDeviceListBean>> {
                return serviceNew.inspectDevices(
                    taskId, inspectStatus, groupId, deviceNameAndDeviceSn, deviceType, deviceTypeName
                ).toLiveData()
            }
            /**
             * The only processResponse override in this class. It returns response.data, and when
             * data is non-null it first writes data.role and the numeric taskId onto each device
             * in bminspectionGroupDeviceVOList. A null data is returned unchanged.
             */
            override fun processResponse(response: NetResp<InspectDeviceListBean>): InspectDeviceListBean? {
                val data = response.data
                if (data != null){
                    // Changes each list item in place, so the returned bean is the same object
                    // with its items updated.
                    data.bminspectionGroupDeviceVOList.forEach {
                        it.role = data.role
                        // taskId here is the String argument of inspectDevices, captured by this
                        // anonymous object and converted with safe2Int.
                        it.taskId = taskId.safe2Int()
                    }
                }
                return data
            }
        }.asLiveData()
    }

    /**
     * All three keys are Int. The result is a list of device filter options.
     */
    fun inspectFilterDevice(
        id: Int,
        type: Int,
        taskId: Int
    ): LiveData<Resource<MutableList<InspectDeviceFilterBean>>> {
        return object : NetworkBoundResource2<MutableList<InspectDeviceFilterBean>>() {
            override fun loadFromNet(): LiveData<NetResp<MutableList<InspectDeviceFilterBean>>> {
                return serviceNew.inspectFilterDevice(id, type, taskId).toLiveData()
            }
        }.asLiveData()
    }

    /**
     * auditResult is an Int here, unlike the Boolean in AuditBody for tickets.
     */
    private data class PatrolReviewTaskBody(
        val taskId: Int,
        val auditResult: Int,
        val sendingReasons: String,
        val recordPhoto: String
    )

    /**
     * imgPath goes in unsplit as recordPhoto, the same as in patrolHandleTask.
     */
    fun patrolReview(
        taskId: Int,
        auditResult: Int,
        inputText: String,
        imgPath: String,
    ): LiveData<Resource<MutableMap<String, Boolean>>> {
        val body = PatrolReviewTaskBody(taskId, auditResult, inputText, imgPath).toRequestBody()

        return object : NetworkBoundResource2<MutableMap<String, Boolean>>() {
            override fun loadFromNet(): LiveData<NetResp<MutableMap<String, Boolean>>> {
                return serviceNew.patrolReview(body).toLiveData()
            }

        }.asLiveData()
    }

    /**
     * id is a String and the detail bean is returned without changes.
     */
    fun inspectTaskDetail(
        id: String
    ): LiveData<Resource<InspectTaskDetailBean>> {
        return object : NetworkBoundResource2<InspectTaskDetailBean>() {
            override fun loadFromNet(): LiveData<NetResp<InspectTaskDetailBean>> {
                return serviceNew.inspectTaskDetail(id).toLiveData()
            }

        }.asLiveData()
    }

    /**
     * Returns the same HomeApplication list type as fetchHomeApplications, from the patrol
     * endpoint.
     */
    fun applicationsForPatrol(): LiveData<Resource<MutableList<HomeApplication>>> {
        return object : NetworkBoundResource2<MutableList<HomeApplication>>() {
            override fun loadFromNet(): LiveData<NetResp<MutableList<HomeApplication>>> {
                return serviceNew.applicationsForPatrol().toLiveData()
            }

        }.asLiveData()
    }

    /**
     * Each device result sends the taskId, the recordId, an Int result and a single photo string.
     */
    private data class InspectDeviceHandleBody(
        val taskId: Int,
        val recordId: Int,
        val result: Int,
        val photo: String
    )

    /**
     * Parameter order matches InspectDeviceHandleBody. Three of them are Int, so the positional
     * order matters.
     */
    fun inspectDeviceHandle(
        taskId: Int,
        recordId: Int,
        result: Int,
        photo: String
    ): LiveData<Resource<Boolean>> {
        val body = InspectDeviceHandleBody(
            taskId,
            recordId,
            result,
            photo
        ).toRequestBody()
        return object : NetworkBoundResource2<Boolean>() {
            override fun loadFromNet(): LiveData<NetResp<Boolean>> {
                return serviceNew.inspectDeviceHandle(body).toLiveData()
            }
        }.asLiveData()
    }

    /**
     * The result is a Long time value from the server; its unit is set by the service.
     */
    fun serviceTime(): LiveData<Resource<Long>> {
        return object : NetworkBoundResource2<Long>() {
            override fun loadFromNet(): LiveData<NetResp<Long>> {
                return serviceNew.serviceTime().toLiveData()
            }

        }.asLiveData()
    }

    /**
     * pointId marks the patrol point, and userIds is a comma-joined string.
     */
    private data class PatrolReportModel(
        val applicationKey: String,
        val applicationName: String,
        val formRecordId: Int,
        val taskId: Int,
        val pointId: Int,
        val flowType: Int,
        val userIds: String
    )

    /**
     * list holds the user IDs. They are joined before the body is built, and everything goes to
     * the body with nothing on the call path.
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

        /**
         * For listOf(4, 11) this gives "4,11"; an empty list gives "".
         */
        val s = list.joinToString(",")
        val body = PatrolReportModel(
            applicationKey,
            applicationName,
            formRecordId,
            taskId,
            pointId,
            flowType,
            s
        ).toRequestBody()

        return object : NetworkBoundResource2<MutableMap<String, Boolean>>() {
            override fun loadFromNet(): LiveData<NetResp<MutableMap<String, Boolean>>> {
                return serviceNew.patrolReportOrder(body).toLiveData()
            }

        }.asLiveData()
    }

    /**
     * Same as PatrolReportModel except that deviceId takes the place of pointId.
     */
    private data class InspectReportModel(
        val applicationKey: String,
        val applicationName: String,
        val formRecordId: Int,
        val taskId: Int,
        val deviceId: Int,
        val flowType: Int,
        val userIds: String
    )

    /**
     * Mirrors patrolReportOrder. The body is built the same way and sent to the inspect report
     * endpoint.
     */
    fun inspectReportOrder(
        applicationKey: String,
        applicationName: String,
        formRecordId: Int,
        taskId: Int,
        deviceId: Int,
        flowType: Int,
        list: List<Int>
    ): LiveData<Resource<MutableMap<String, Boolean>>> {

        val s = list.joinToString(",")
        val body = InspectReportModel(
            applicationKey,
            applicationName,
            formRecordId,
            taskId,
            deviceId,
            flowType,
            s
        ).toRequestBody()

        return object : NetworkBoundResource2<MutableMap<String, Boolean>>() {
            override fun loadFromNet(): LiveData<NetResp<MutableMap<String, Boolean>>> {
                return serviceNew.inspectReportOrder(body).toLiveData()
            }

        }.asLiveData()
    }

    /**
     * Both keys are Int and go straight to the service call.
     */
    fun inspectDeviceEnterInfo(
        taskId: Int,
        deviceId: Int
    ): LiveData<Resource<InspectDeviceEnterBean>> {
        return object : NetworkBoundResource2<InspectDeviceEnterBean>() {
            override fun loadFromNet(): LiveData<NetResp<InspectDeviceEnterBean>> {
                return serviceNew.inspectDeviceEnterInfo(taskId, deviceId).toLiveData()
            }

        }.asLiveData()
    }

    /**
     * taskId is a String here while deviceId and groupId are Int, the same split as in
     * inspectDevices.
     */
    fun inspectDeviceDetails(
        taskId: String,
        deviceId: Int,
        groupId: Int
    ): LiveData<Resource<InspectDeviceDetailsBean>> {
        return object : NetworkBoundResource2<InspectDeviceDetailsBean>() {
            override fun loadFromNet(): LiveData<NetResp<InspectDeviceDetailsBean>> {
                return serviceNew.inspectDeviceDetails(taskId, deviceId, groupId).toLiveData()
            }
        }.asLiveData()
    }

    /**
     * flag is an Int result code, and the text and photo travel as single strings.
     */
    private data class InspectReviewTaskBody(
        val taskId: Int,
        val flag: Int,
        val message: String,
        val photo: String
    )

    /**
     * The parameters map positionally onto InspectReviewTaskBody, then the body goes to the
     * inspect review endpoint.
     */
    fun inspectReview(
        taskId: Int,
        flag: Int,
        message: String,
        photo: String
    ): LiveData<Resource<Boolean>> {
        val body = InspectReviewTaskBody(taskId, flag, message, photo).toRequestBody()
        return object : NetworkBoundResource2<Boolean>() {
            override fun loadFromNet(): LiveData<NetResp<Boolean>> {
                return serviceNew.inspectReview(body).toLiveData()
            }

        }.asLiveData()
    }


}
