/*
 * Wraps SbpVm's observable request methods as suspend functions, so a caller can await one outcome
 * instead of registering an observer. Each function calls one SbpVm method and observes the
 * returned source with the given LifecycleOwner. Inside suspendCoroutine, it resumes the
 * continuation when a Success or Failure state arrives. Empty and Loading are ignored, so the
 * caller stays suspended until a terminal state comes. Results take a few shapes: a plain Boolean,
 * a Pair of a success flag and a payload, a Pair of a flag and the whole Resource for paged lists,
 * or a value with a fallback. No state is shared between the functions. Because a continuation can
 * be resumed only once, each source must deliver at most one Success or Failure per call.
 */
package cn.welverex.sbp.service.vm

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.connector.form.FormSubmitEntity
import cn.welverex.lzm.connector.form.FormTemplateDetailEntity
import cn.welverex.sbp.bean.SbpProject
import cn.welverex.sbp.bean.dynamic.NoticePageBean
import cn.welverex.sbp.bean.home.HomeApplication
import cn.welverex.sbp.bean.home.HomePageBean
import cn.welverex.sbp.bean.home.SbpHomeTaskBean
import cn.welverex.sbp.bean.home.TicketEntity
import cn.welverex.sbp.bean.home.inspect.InspectDeviceFilterBean
import cn.welverex.sbp.bean.home.inspect.InspectDeviceListBean
import cn.welverex.sbp.bean.home.inspect.InspectPageBean
import cn.welverex.sbp.bean.home.order.ApplicationProcessBean
import cn.welverex.sbp.bean.home.order.TicketActionsBean
import cn.welverex.sbp.bean.home.order.TicketDetailBean
import cn.welverex.sbp.bean.home.order.TicketHandlerUserEntity
import cn.welverex.sbp.bean.home.order.TicketSuperviseCountDownBean
import cn.welverex.sbp.bean.home.order.TicketTracesBean
import cn.welverex.sbp.bean.home.patrol.PatrolHandleResultBean
import cn.welverex.sbp.bean.home.patrol.PatrolPageBean
import cn.welverex.sbp.bean.kanban.ClassificationBean
import cn.welverex.sbp.bean.kanban.DepartmentsBean
import cn.welverex.sbp.bean.kanban.PatropHomeBean
import cn.welverex.sbp.bean.kanban.UserBean
import cn.welverex.sbp.bean.mine.TicketUserInfo
import cn.welverex.sbp.bean.temporary.TeamporaryProEntity
import cn.welverex.sbp.bean.temporary.TemporaryRouterEntity
import cn.welverex.sbp.utils.result

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Suspends until the inspection report order request ends. Success resumes with true and the raw
 * map payload, and that payload can itself be null even though the flag is true. Failure resumes
 * with (false, null).
 */
suspend fun SbpVm.inspectReportOrderAwait(
        owner: LifecycleOwner,
        applicationKey: String,
        applicationName: String,
        formRecordId: Int,
        taskId: Int,
        deviceId: Int,
        flowType: Int,
        list: List<Int>
) = suspendCoroutine<Pair<Boolean, Map<String, Boolean>?>> { conS ->
    inspectReportOrder(applicationKey, applicationName, formRecordId, taskId, deviceId, flowType, list).observe(owner, Observer {
        // The observer runs for every Resource the source emits, and this when picks the outcome
        // by state alone.
        when (it.state) {
            ResourceState.Success -> {
                conS.resume(Pair(true, it.data))
            }
            ResourceState.Failure -> {
                conS.resume(Pair(false, null))
            }
            // Empty and Loading resume nothing here. A coroutine suspended at this point waits for
            // a later Success or Failure, and it keeps waiting if neither arrives.
            ResourceState.Empty -> {

            }
            ResourceState.Loading -> {

            }
        }
    })

}

/**
 * Same flow as inspectReportOrderAwait, but for a patrol point: pointId takes the place of
 * deviceId among the forwarded arguments. The result shape is the same, so a true flag does not
 * guarantee a non-null map.
 */
suspend fun SbpVm.patrolReportOrderAwait(
        owner: LifecycleOwner,
        applicationKey: String,
        applicationName: String,
        formRecordId: Int,
        taskId: Int,
        pointId: Int,
        flowType: Int,
        list: List<Int>
) = suspendCoroutine<Pair<Boolean, Map<String, Boolean>?>> { conS ->
    patrolReportOrder(applicationKey, applicationName, formRecordId, taskId, pointId, flowType, list).observe(owner, Observer {
        when (it.state) {
            ResourceState.Success -> {
                conS.resume(Pair(true, it.data))
            }
            ResourceState.Failure -> {
                conS.resume(Pair(false, null))
            }
            ResourceState.Empty -> {

            }
            ResourceState.Loading -> {

            }
        }
    })

}

/**
 * Yields a timestamp that is never null. It is the server value on Success, or the device clock
 * when the payload is null or the request fails. Callers cannot tell these two sources apart.
 */
suspend fun SbpVm.serviceTimeAwait(
        owner: LifecycleOwner
) = suspendCoroutine<Long> { conS ->
    serviceTime().observe(owner, Observer {
        when (it.state) {
            ResourceState.Success -> {
                // Trace: Success with data 1000L gives 1000, while Success with null data gives
                // the current System.currentTimeMillis().
                conS.resume(it.data?:System.currentTimeMillis() )
            }
            ResourceState.Failure -> {
                conS.resume(System.currentTimeMillis())
            }
            ResourceState.Empty -> {

            }
            ResourceState.Loading -> {

            }
        }
    })

}

/**
 * Unlike the report wrappers, this one treats a null payload on Success as failure. It rewraps the
 * Boolean payload into a single-entry map under the key flag, so its return type matches the other
 * task actions.
 */
suspend fun SbpVm.inspectDeviceHandleAwait(
        owner: LifecycleOwner,
        taskId: Int,
        recordId: Int,
        result: Int,
        photo: String
) = suspendCoroutine<Pair<Boolean, Map<String, Boolean>?>> { conS ->
    inspectDeviceHandle(taskId, recordId, result, photo).observe(owner, Observer {
        when (it.state) {
            ResourceState.Success -> {
                //返回值有可能是 true 或者 null
                if (it.data == null) {
                    conS.resume(Pair(false, null))
                } else {
                    // Trace: payload true gives (true, {flag=true}), and payload false gives
                    // (true, {flag=false}). Callers must read the map entry, not only the first
                    // component, to learn the server's answer.
                    conS.resume(Pair(true, mapOf("flag" to (it.data ?: false))))
                }
            }
            ResourceState.Failure -> {
                conS.resume(Pair(false, null))
            }
            ResourceState.Empty -> {

            }
            ResourceState.Loading -> {

            }
        }
    })

}

/**
 * Resumes with the device filter list. A null list on Success counts as failure, while an empty
 * list is a success with zero entries.
 */
suspend fun SbpVm.inspectFilterDeviceAwait(
        owner: LifecycleOwner,
        id: Int,
        type: Int,
        taskId: Int
) = suspendCoroutine<Pair<Boolean, List<InspectDeviceFilterBean>?>> { conS ->
    inspectFilterDevice(id, type, taskId).observe(owner, Observer {
        when (it.state) {
            ResourceState.Success -> {
                if (it.data == null) {
                    conS.resume(Pair(false, null))
                } else {
                    conS.resume(Pair(true, it.data))
                }
            }
            ResourceState.Failure -> {
                conS.resume(Pair(false, null))
            }
            ResourceState.Empty -> {

            }
            ResourceState.Loading -> {

            }
        }
    })

}

/**
 * Forwards the optional filters unchanged, nulls included, to inspectDevices. taskId is a String
 * here, unlike the Int taskId of inspectDeviceHandleAwait. Success with a null bean is reported as
 * (false, null).
 */
suspend fun SbpVm.inspectDevicesAwait(
        owner: LifecycleOwner,
        taskId: String,
        inspectStatus: Int? = null,
        groupId: Int,
        deviceNameAndDeviceSn: String? = null,
        deviceType: Int? = null,
        deviceTypeName: String? = null
) = suspendCoroutine<Pair<Boolean, InspectDeviceListBean?>> { conS ->
    inspectDevices(taskId, inspectStatus, groupId, deviceNameAndDeviceSn, deviceType, deviceTypeName).observe(owner, Observer {
        when (it.state) {
            ResourceState.Success -> {
                if (it.data == null) {
                    conS.resume(Pair(false, null))
                } else {
                    conS.resume(Pair(true, it.data))
                }
            }
            ResourceState.Failure -> {
                conS.resume(Pair(false, null))
            }
            ResourceState.Empty -> {

            }
            ResourceState.Loading -> {

            }
        }
    })

}

/**
 * The suspendCoroutine lambda uses the implicit it for the continuation and names the observed
 * resource res, so it.resume resumes the coroutine. Only Success and Failure are matched, and
 * other states fall through. The map payload is returned as it is, with null treated as failure.
 */
suspend fun SbpVm.patrolTransferTaskAwait(
        owner: LifecycleOwner,
        taskId: Int,
        input: String,
        user: TicketHandlerUserEntity
) = suspendCoroutine<Pair<Boolean, Map<String, Boolean>?>> {
    patrolTransferTask(taskId, input, user).observe(owner, Observer { res ->
        when (res.state) {
            ResourceState.Success -> {
                if (res.data == null) {
                    it.resume(Pair(false, null))
                } else {
                    it.resume(Pair(true, res.data))
                }
            }
            ResourceState.Failure -> {
                it.resume(Pair(false, null))
            }
        }
    })
}

/**
 * Inspection counterpart of patrolTransferTaskAwait. Here the payload is a Boolean rather than a
 * map, so it is copied into a local val for a smart cast and wrapped as {flag=data}. Example:
 * payload false gives (true, {flag=false}), and only a null payload or Failure gives (false,
 * null).
 */
suspend fun SbpVm.inspectTransferTaskAwait(
        owner: LifecycleOwner,
        taskId: Int,
        input: String,
        user: TicketHandlerUserEntity
) = suspendCoroutine<Pair<Boolean, Map<String, Boolean>?>> {
    inspectTransferTask(taskId, input, user).observe(owner, Observer { res ->
        when (res.state) {
            ResourceState.Success -> {
                val data = res.data
                if (data == null) {
                    it.resume(Pair(false, null))
                } else {
                    it.resume(Pair(true, mapOf("flag" to data)))
                }
            }
            ResourceState.Failure -> {
                it.resume(Pair(false, null))
            }
        }
    })
}

/**
 * Patrol collaborator addition passes the server's map through unchanged. Compare
 * inspectAddCollaboratorAwait, which builds the map itself from a Boolean.
 */
suspend fun SbpVm.patrolAddCollaboratorAwait(
        owner: LifecycleOwner,
        taskId: Int,
        list: List<TicketHandlerUserEntity>
) = suspendCoroutine<Pair<Boolean, Map<String, Boolean>?>> {
    patrolAddCollaborator(taskId, list).observe(owner, Observer { res ->
        when (res.state) {
            ResourceState.Success -> {
                if (res.data == null) {
                    it.resume(Pair(false, null))
                } else {
                    it.resume(Pair(true, res.data))
                }
            }
            ResourceState.Failure -> {
                it.resume(Pair(false, null))
            }
        }
    })
}

/**
 * Uses the same Boolean-to-map wrapping as inspectTransferTaskAwait. The Pair's first element only
 * reports that a non-null answer arrived, and the flag entry carries the answer itself.
 */
suspend fun SbpVm.inspectAddCollaboratorAwait(
        owner: LifecycleOwner,
        taskId: Int,
        list: List<TicketHandlerUserEntity>
) = suspendCoroutine<Pair<Boolean, Map<String, Boolean>?>> {
    inspectAddCollaborator(taskId, list).observe(owner, Observer { res ->
        when (res.state) {
            ResourceState.Success -> {
                val data = res.data
                if (data == null) {
                    it.resume(Pair(false, null))
                } else {
                    it.resume(Pair(true, mapOf("flag" to data)))
                }
            }
            ResourceState.Failure -> {
                it.resume(Pair(false, null))
            }
        }
    })
}

/**
 * Forwards the task id, the user list and the input text. The map payload is passed through, and a
 * null payload counts as failure just like a Failure state.
 */
suspend fun SbpVm.dispatchTaskAwait(
        owner: LifecycleOwner,
        taskId: Int,
        list: List<TicketHandlerUserEntity>,
        input: String
) = suspendCoroutine<Pair<Boolean, Map<String, Boolean>?>> {
    dispatchTask(taskId, list, input).observe(owner, Observer { res ->
        when (res.state) {
            ResourceState.Success -> {
                if (res.data == null) {
                    it.resume(Pair(false, null))
                } else {
                    it.resume(Pair(true, res.data))
                }
            }
            ResourceState.Failure -> {
                it.resume(Pair(false, null))
            }
        }
    })
}

/**
 * Inspection dispatch with the same Boolean-to-map wrapping as the other inspect task actions. The
 * forwarded argument order is taskId, list, input.
 */
suspend fun SbpVm.inspectDispatchTaskAwait(
        owner: LifecycleOwner,
        taskId: Int,
        list: List<TicketHandlerUserEntity>,
        input: String
) = suspendCoroutine<Pair<Boolean, Map<String, Boolean>?>> {
    inspectDispatchTask(taskId, list, input).observe(owner, Observer { res ->
        when (res.state) {
            ResourceState.Success -> {
                val data = res.data
                if (data == null) {
                    it.resume(Pair(false, null))
                } else {
                    it.resume(Pair(true, mapOf("flag" to data)))
                }
            }
            ResourceState.Failure -> {
                it.resume(Pair(false, null))
            }
        }
    })
}


/**
 * Returns the PatrolHandleResultBean produced by handling a patrol task. result and isForce are
 * forwarded as given, so their meaning is decided by patrolHandleTask. Null on Success is reported
 * as failure.
 */
suspend fun SbpVm.patrolHandleTaskAwait(
        owner: LifecycleOwner,
        taskId: Int,
        result: Int,
        inputText: String,
        imgPath: String,
        isForce: Int
) = suspendCoroutine<Pair<Boolean, PatrolHandleResultBean?>> {
    patrolHandleTask(taskId, result, inputText, imgPath, isForce).observe(owner, Observer { res ->
        when (res.state) {
            ResourceState.Success -> {
                if (res.data == null) {
                    it.resume(Pair(false, null))
                } else {
                    it.resume(Pair(true, res.data))
                }
            }
            ResourceState.Failure -> {
                it.resume(Pair(false, null))
            }
        }
    })
}

/**
 * Stricter than the map-wrapping variants: only a payload of exactly true counts as success. Both
 * false and null resume with (false, null), and the success map is always {flag=true}.
 */
suspend fun SbpVm.inspectHandleTaskAwait(
        owner: LifecycleOwner,
        taskId: Int,
        input: String,
        photo: String
) = suspendCoroutine<Pair<Boolean, Map<String, Boolean>?>> {
    inspectHandleTask(taskId, input, photo).observe(owner, Observer { res ->
        when (res.state) {
            ResourceState.Success -> {
                // Comparing with != true covers both null and false in one check on a nullable
                // Boolean.
                if (res.data != true) {
                    it.resume(Pair(false, null))
                } else {
                    it.resume(Pair(true, mapOf("flag" to true)))
                }
            }
            ResourceState.Failure -> {
                it.resume(Pair(false, null))
            }
        }
    })
}

/**
 * Collaborator version of inspectHandleTaskAwait with the same exact-true rule. Trace: payload
 * true gives (true, {flag=true}), and payload false or null gives (false, null).
 */
suspend fun SbpVm.inspectCollaboratorHandleAwait(
        owner: LifecycleOwner,
        taskId: Int,
        input: String,
        photo: String
) = suspendCoroutine<Pair<Boolean, Map<String, Boolean>?>> {
    inspectCollaboratorHandle(taskId, input, photo).observe(owner, Observer { res ->
        when (res.state) {
            ResourceState.Success -> {
                if (res.data != true) {
                    it.resume(Pair(false, null))
                } else {
                    it.resume(Pair(true, mapOf("flag" to true)))
                }
            }
            ResourceState.Failure -> {
                it.resume(Pair(false, null))
            }
        }
    })
}

/**
 * Flattens the template beans into their text, keeping each bean's templateContent only when it is
 * non-null, in response order. Example: beans with contents A, null and B give (true, [A, B]). An
 * empty response gives (true, []), and only a null response or Failure gives (false, null).
 */
suspend fun SbpVm.patrolReplyTemplateListAwait(
        owner: LifecycleOwner
) = suspendCoroutine<Pair<Boolean, List<String>?>> { cont ->
    patrolReplyTemplateList().observe(owner, Observer {
        when (it.state) {
            ResourceState.Success -> {
                if (it.data == null) {
                    cont.resume(Pair(false, null))
                } else {
                    val list = ArrayList<String>()
                    // The !! relies on the null check just above. Beans whose templateContent is
                    // null are skipped, not added as empty strings.
                    it.data!!.forEach { bean ->
                        bean.templateContent?.let { str ->
                            list.add(str)
                        }
                    }
                    cont.resume(Pair(true, list))
                }
            }
            ResourceState.Failure -> {
                cont.resume(Pair(false, null))
            }
        }
    })
}

/**
 * Unlike patrolReplyTemplateListAwait, the payload is already a list of strings, so it is passed
 * through without filtering. actionKey is forwarded unchanged.
 */
suspend fun SbpVm.replyTemplateListAwait(
        owner: LifecycleOwner,
        actionKey: String
) = suspendCoroutine<Pair<Boolean, List<String>?>> { cont ->
    replyTemplateList(actionKey).observe(owner, Observer {
        when (it.state) {
            ResourceState.Success -> {
                if (it.data == null) {
                    cont.resume(Pair(false, null))
                } else {
                    cont.resume(Pair(true, it.data))
                }
            }
            ResourceState.Failure -> {
                cont.resume(Pair(false, null))
            }
        }
    })
}

/**
 * Route list for a building id. A null list on Success becomes (false, null), while an empty list
 * stays a success.
 */
suspend fun SbpVm.routeListAwait(
        owner: LifecycleOwner,
        buildingId: String
) = suspendCoroutine<Pair<Boolean, List<TemporaryRouterEntity>?>> { cont ->
    routeList(buildingId).observe(owner, Observer {
        when (it.state) {
            ResourceState.Success -> {
                if (it.data == null) {
                    cont.resume(Pair(false, null))
                } else {
                    cont.resume(Pair(true, it.data))
                }
            }
            ResourceState.Failure -> {
                cont.resume(Pair(false, null))
            }
        }
    })
}


/**
 * Applies the same null-means-failure rule to the project list of the given building id.
 */
suspend fun SbpVm.projectListAwait(
        owner: LifecycleOwner,
        buildingId: String
) = suspendCoroutine<Pair<Boolean, List<TeamporaryProEntity>?>> { cont ->
    projectList(buildingId).observe(owner, Observer {
        when (it.state) {
            ResourceState.Success -> {
                if (it.data == null) {
                    cont.resume(Pair(false, null))
                } else {
                    cont.resume(Pair(true, it.data))
                }
            }
            ResourceState.Failure -> {
                cont.resume(Pair(false, null))
            }
        }
    })
}


/**
 * type defaults to 1 when omitted and is forwarded together with id. The user list is returned
 * unchanged, and a null list counts as failure.
 */
suspend fun SbpVm.patrolListAwait(
        owner: LifecycleOwner,
        id: String,
        type: Int = 1
) = suspendCoroutine<Pair<Boolean, List<TicketHandlerUserEntity>?>> { cont ->
    patrolList(id, type).observe(owner, Observer {
        when (it.state) {
            ResourceState.Success -> {
                if (it.data == null) {
                    cont.resume(Pair(false, null))
                } else {
                    cont.resume(Pair(true, it.data))
                }
            }
            ResourceState.Failure -> {
                cont.resume(Pair(false, null))
            }
        }
    })
}


/**
 * Parameterless call to patrolTemList, with the same null-means-failure rule as patrolListAwait.
 */
suspend fun SbpVm.patrolTemListAwait(
        owner: LifecycleOwner
) = suspendCoroutine<Pair<Boolean, List<TicketHandlerUserEntity>?>> { cont ->
    patrolTemList().observe(owner, Observer {
        when (it.state) {
            ResourceState.Success -> {
                if (it.data == null) {
                    cont.resume(Pair(false, null))
                } else {
                    cont.resume(Pair(true, it.data))
                }
            }
            ResourceState.Failure -> {
                cont.resume(Pair(false, null))
            }
        }
    })
}


/**
 * Inspector list with the same default type of 1 and the same result rule as patrolListAwait.
 */
suspend fun SbpVm.inspectorListAwait(
        owner: LifecycleOwner,
        id: String,
        type: Int = 1
) = suspendCoroutine<Pair<Boolean, List<TicketHandlerUserEntity>?>> { cont ->
    inspectorList(id, type).observe(owner, Observer {
        when (it.state) {
            ResourceState.Success -> {
                if (it.data == null) {
                    cont.resume(Pair(false, null))
                } else {
                    cont.resume(Pair(true, it.data))
                }
            }
            ResourceState.Failure -> {
                cont.resume(Pair(false, null))
            }
        }
    })
}

/**
 * Turns each returned bean into its user entity, with the bean's count copied onto it. apply
 * changes the user object held by the bean itself, so the returned entry and the bean's user are
 * the same instance.
 */
suspend fun SbpVm.ticketUserListAwait(
        owner: LifecycleOwner,
        ticketSn: String,
        taskId: String,
        userType: Int = 1
) = suspendCoroutine<Pair<Boolean, List<TicketHandlerUserEntity>?>> { conS ->
    ticketUserList(ticketSn, taskId, userType).observe(owner, Observer {
        when (it.state) {
            ResourceState.Success -> {
                if (it.data == null) {
                    conS.resume(Pair(false, null))
                } else {
                    // Example: beans (userX, count 2) and (userY, count 0) give (true, [userX with
                    // count 2, userY with count 0]). map keeps the order and size, so an empty
                    // response gives (true, []), not failure.
                    val list = it.data!!.map { bean ->
                        bean.user.apply {
                            count = bean.count
                        }
                    }
                    conS.resume(Pair(true, list))
                }
            }
            ResourceState.Failure -> {
                conS.resume(Pair(false, null))
            }
            ResourceState.Empty -> {

            }
            ResourceState.Loading -> {

            }
        }
    })


}

/**
 * Reads the task number from the map payload under the key taskNum. Trace: payload {taskNum=4}
 * gives (true, 4), and a null payload or a map without that key gives (true, 0). Failure gives
 * (false, 0), so a count of 0 with a true flag can also mean there was no data.
 */
suspend fun SbpVm.patrolTaskCountAwait(
        owner: LifecycleOwner,
        userId: String
) = suspendCoroutine<Pair<Boolean, Int>> { conS ->
    patrolTaskCount( userId).observe(owner, Observer {
        when (it.state) {
            ResourceState.Success -> {
                conS.resume(Pair(true,it.data?.get("taskNum") ?: 0))
            }
            ResourceState.Failure -> {
                conS.resume(Pair(false,0))
            }
            ResourceState.Empty -> {

            }
            ResourceState.Loading -> {

            }
        }
    })


}

/**
 * The inspection count arrives as a plain Int instead of a map. A null value on Success becomes 0
 * while the flag stays true.
 */
suspend fun SbpVm.inspectTaskCountAwait(
        owner: LifecycleOwner,
        userId: String
) = suspendCoroutine<Pair<Boolean, Int>> { conS ->
    inspectTaskCount( userId).observe(owner, Observer {
        when (it.state) {
            ResourceState.Success -> {
                conS.resume(Pair(true,it.data ?: 0))
            }
            ResourceState.Failure -> {
                conS.resume(Pair(false, 0))
            }
            ResourceState.Empty -> {

            }
            ResourceState.Loading -> {

            }
        }
    })


}

/**
 * Resolves to a single Boolean. On Success it is whatever result() returns for the possibly null
 * payload, and on Failure it is false. Empty and Loading keep the caller suspended.
 */
suspend fun SbpVm.startPatrolAwait(
        owner: LifecycleOwner,
        taskId: String
) = suspendCoroutine<Boolean> { conS ->
    startPatrol(taskId).observe(owner, Observer {
        when (it.state) {
            ResourceState.Success -> {
                conS.resume(it.data.result())
            }
            ResourceState.Failure -> {
                conS.resume(false)
            }
            ResourceState.Empty -> {

            }
            ResourceState.Loading -> {

            }
        }
    })

}

/**
 * Same Boolean shape as startPatrolAwait, applied to task receipt. Here taskId is an Int rather
 * than a String.
 */
suspend fun SbpVm.receiptTaskAwait(
        owner: LifecycleOwner,
        taskId: Int
) = suspendCoroutine<Boolean> { conS ->
    receiptTask(taskId).observe(owner, Observer {
        when (it.state) {
            ResourceState.Success -> {
                conS.resume(it.data.result())
            }
            ResourceState.Failure -> {
                conS.resume(false)
            }
            ResourceState.Empty -> {

            }
            ResourceState.Loading -> {

            }
        }
    })

}

/**
 * This function has no Await suffix. The inner inspectReceiptTask(id) call takes one argument, so
 * it resolves to that overload and not to this two-argument extension, and it does not recurse.
 * Success yields true only when the payload is exactly true.
 */
suspend fun SbpVm.inspectReceiptTask(
        owner: LifecycleOwner,
        id: String
) = suspendCoroutine<Boolean> { conS ->
    inspectReceiptTask(id).observe(owner, Observer {
        when (it.state) {
            ResourceState.Success -> {
                conS.resume((it.data == true))
            }
            ResourceState.Failure -> {
                conS.resume(false)
            }
            ResourceState.Empty -> {

            }
            ResourceState.Loading -> {

            }
        }
    })

}

/**
 * Recall by ticket serial. The Boolean comes from result() on Success and is false on Failure.
 */
suspend fun SbpVm.recallAwait(
        owner: LifecycleOwner,
        ticketSn: String
) = suspendCoroutine<Boolean> { conS ->
    recall(ticketSn).observe(owner, Observer {
        when (it.state) {
            ResourceState.Success -> {
                conS.resume(it.data.result())
            }
            ResourceState.Failure -> {
                conS.resume(false)
            }
            ResourceState.Empty -> {

            }
            ResourceState.Loading -> {

            }
        }
    })

}

/**
 * Suspends on hungDown for the given ticket and task ids. It returns result() of the payload on
 * Success and false on Failure.
 */
suspend fun SbpVm.hungDownAwait(
        owner: LifecycleOwner,
        ticketSn: String,
        taskId: String
) = suspendCoroutine<Boolean> { conS ->
    hungDown(ticketSn, taskId).observe(owner, Observer {
        when (it.state) {
            ResourceState.Success -> {
                conS.resume(it.data.result())
            }
            ResourceState.Failure -> {
                conS.resume(false)
            }
            ResourceState.Empty -> {

            }
            ResourceState.Loading -> {

            }
        }
    })

}

/**
 * beginDeal takes the same two ids as hungDownAwait and reduces the outcome to a Boolean the same
 * way.
 */
suspend fun SbpVm.beginDealAwait(
        owner: LifecycleOwner,
        ticketSn: String,
        taskId: String
) = suspendCoroutine<Boolean> { conS ->
    beginDeal(ticketSn, taskId).observe(owner, Observer {
        when (it.state) {
            ResourceState.Success -> {
                conS.resume(it.data.result())
            }
            ResourceState.Failure -> {
                conS.resume(false)
            }
            ResourceState.Empty -> {

            }
            ResourceState.Loading -> {

            }
        }
    })

}

/**
 * accept follows the same two-id, Boolean-result pattern. Empty and Loading are ignored until a
 * terminal state arrives.
 */
suspend fun SbpVm.acceptAwait(
        owner: LifecycleOwner,
        ticketSn: String,
        taskId: String
) = suspendCoroutine<Boolean> { conS ->
    accept(ticketSn, taskId).observe(owner, Observer {
        when (it.state) {
            ResourceState.Success -> {
                conS.resume(it.data.result())
            }
            ResourceState.Failure -> {
                conS.resume(false)
            }
            ResourceState.Empty -> {

            }
            ResourceState.Loading -> {

            }
        }
    })

}

suspend fun SbpVm.userTicketCountAwait(
        owner: LifecycleOwner,
        userId: String,
        taskStage: String = "todo"
) = suspendCoroutine<Pair<Boolean, Int>> { conS ->
    userTicketCount(userId, taskStage).observe(owner, Observer {
        when (it.state) {
            ResourceState.Success -> {
                conS.resume(Pair(true,it.data ?: 0))
            }
            ResourceState.Failure -> {
                conS.resume(Pair(false,0))
            }
            ResourceState.Empty -> {

            }
            ResourceState.Loading -> {

            }
        }
    })

}

/**
 * Unlike the mapping wrappers, Failure forwards it.data too, so a failed call still carries
 * whatever payload the Resource holds. Callers must check the flag before trusting the bean.
 */
suspend fun SbpVm.ticketActionsAwait(
        owner: LifecycleOwner,
        ticketSn: String
) = suspendCoroutine<Pair<Boolean, TicketActionsBean?>> { conS ->
    ticketActions(ticketSn).observe(owner, Observer {
        when (it.state) {
            ResourceState.Success -> {
                conS.resume(Pair(true,it.data))
            }
            ResourceState.Failure -> {
                conS.resume(Pair(false,it.data))
            }
            ResourceState.Empty -> {

            }
            ResourceState.Loading -> {

            }
        }
    })


}

/**
 * Passes the data through on both terminal states, as ticketActionsAwait does. The flag reports
 * the state, and the trace bean can be null in either case.
 */
suspend fun SbpVm.ticketTracesAwait(
        owner: LifecycleOwner,
        ticketSn: String
) = suspendCoroutine<Pair<Boolean, TicketTracesBean?>> { conS ->
    ticketTraces(ticketSn).observe(owner, Observer {
        when (it.state) {
            ResourceState.Success -> {
                conS.resume(Pair(true,it.data))
            }
            ResourceState.Failure -> {
                conS.resume(Pair(false,it.data))
            }
            ResourceState.Empty -> {

            }
            ResourceState.Loading -> {

            }
        }
    })

}

/**
 * Fetches the form record by id. The FormSubmitEntity is passed through from both Success and
 * Failure, so null is possible with either flag.
 */
suspend fun SbpVm.formRecordInfoAwait(
        owner: LifecycleOwner,
        recordId: String
) = suspendCoroutine<Pair<Boolean, FormSubmitEntity?>> { conS ->
    formRecordInfo(recordId).observe(owner, Observer {
        when (it.state) {
            ResourceState.Success -> {
                conS.resume(Pair(true,it.data))
            }
            ResourceState.Failure -> {
                conS.resume(Pair(false,it.data))
            }
            ResourceState.Empty -> {

            }
            ResourceState.Loading -> {

            }
        }
    })

}

/**
 * User info lookup that also passes data through on Failure.
 */
suspend fun SbpVm.ticketUserInfoAwait(
        owner: LifecycleOwner,
        userId: String
) = suspendCoroutine<Pair<Boolean, TicketUserInfo?>> { conS ->
    ticketUserInfo(userId).observe(owner, Observer {
        when (it.state) {
            ResourceState.Success -> {
                conS.resume(Pair(true,it.data))
            }
            ResourceState.Failure -> {
                conS.resume(Pair(false,it.data))
            }
            ResourceState.Empty -> {

            }
            ResourceState.Loading -> {

            }
        }
    })

}

/**
 * ticketSn is forwarded unchanged.
 */
suspend fun SbpVm.superviseCountDownAwait(
        owner: LifecycleOwner,
        ticketSn: String
) = suspendCoroutine<Pair<Boolean, TicketSuperviseCountDownBean?>> { conS ->
    superviseCountDown(ticketSn).observe(owner, Observer {
        // Both terminal branches hand back it.data, so the flag alone tells success from failure.
        when (it.state) {
            ResourceState.Success -> {
                conS.resume(Pair(true, it.data))
            }
            ResourceState.Failure -> {
                conS.resume(Pair(false, it.data))
            }
            ResourceState.Empty -> {

            }
            ResourceState.Loading -> {

            }
        }
    })

}

/**
 * Ticket detail follows the same pattern, so a Success with null data yields (true, null) rather
 * than a failure.
 */
suspend fun SbpVm.ticketDetailAwait(
        owner: LifecycleOwner,
        ticketSn: String
) = suspendCoroutine<Pair<Boolean, TicketDetailBean?>> { conS ->
    ticketDetail(ticketSn).observe(owner, Observer {
        when (it.state) {
            ResourceState.Success -> {
                conS.resume(Pair(true, it.data))
            }
            ResourceState.Failure -> {
                conS.resume(Pair(false, it.data))
            }
            ResourceState.Empty -> {

            }
            ResourceState.Loading -> {

            }
        }
    })

}

/**
 * The paged wrappers return the whole Resource instead of its data, so the caller can read the
 * Resource's state and payload even on Failure. Nullable filters are forwarded as null when
 * omitted.
 */
suspend fun SbpVm.inspectPageAwait(
        owner: LifecycleOwner,
        type: Int,
        pageNum: Int,
        pageSize: Int,
        status: Int? = null,
        taskSn: String? = null,
        startTime: Long? = null,
        endTime: Long? = null
) = suspendCoroutine<Pair<Boolean, Resource<ListResponse<InspectPageBean>>>> { conS ->
    inspectPage(type, pageNum, pageSize, status, taskSn, startTime, endTime).observe(owner, Observer {
        when (it.state) {
            ResourceState.Success -> {
                conS.resume(Pair(true, it))
            }
            ResourceState.Failure -> {
                conS.resume(Pair(false, it))
            }
            ResourceState.Empty -> {

            }
            ResourceState.Loading -> {

            }
        }
    })

}

/**
 * pageSize defaults to 10 and noticeType to null. The Resource is returned in both terminal cases,
 * with the flag set from the state.
 */
suspend fun SbpVm.noticePageAwait(
        owner: LifecycleOwner,
        pageNum: Int,
        pageSize: Int = 10,
        noticeType: String? = null
) = suspendCoroutine<Pair<Boolean, Resource<ListResponse<NoticePageBean>>>> { conS ->
    noticePage(pageNum, pageSize, noticeType).observe(owner, Observer {
        when (it.state) {
            ResourceState.Success -> {
                conS.resume(Pair(true, it))
            }
            ResourceState.Failure -> {
                conS.resume(Pair(false, it))
            }
            ResourceState.Empty -> {

            }
            ResourceState.Loading -> {

            }
        }
    })

}

/**
 * dayBegin and dayEnd are forwarded as strings, unchanged and unchecked. The Resource is returned
 * on both terminal states.
 */
suspend fun SbpVm.patrolAddressPageAwait(
        owner: LifecycleOwner,
        pageNum: Int,
        pageSize: Int = 10,
        dayBegin: String,
        dayEnd: String
) = suspendCoroutine<Pair<Boolean, Resource<ListResponse<PatropHomeBean>>>> { conS ->
    patrolAddressPage(pageNum, pageSize, dayBegin, dayEnd).observe(owner, Observer {
        when (it.state) {
            ResourceState.Success -> {
                conS.resume(Pair(true, it))
            }
            ResourceState.Failure -> {
                conS.resume(Pair(false, it))
            }
            ResourceState.Empty -> {

            }
            ResourceState.Loading -> {

            }
        }
    })

}

/**
 * Department page with the same forwarding and whole-Resource result as patrolAddressPageAwait.
 */
suspend fun SbpVm.departmentsPageAwait(
        owner: LifecycleOwner,
        pageNum: Int,
        pageSize: Int = 10,
        dayBegin: String,
        dayEnd: String
) = suspendCoroutine<Pair<Boolean, Resource<ListResponse<DepartmentsBean>>>> { conS ->
    departmentsPage(pageNum, pageSize, dayBegin, dayEnd).observe(owner, Observer {
        when (it.state) {
            ResourceState.Success -> {
                conS.resume(Pair(true, it))
            }
            ResourceState.Failure -> {
                conS.resume(Pair(false, it))
            }
            ResourceState.Empty -> {

            }
            ResourceState.Loading -> {

            }
        }
    })

}

/**
 * Patrol user page with the same shape as userPageAwait; only the underlying call differs.
 */
suspend fun SbpVm.patrolUserPageAwait(
        owner: LifecycleOwner,
        pageNum: Int,
        pageSize: Int = 10,
        dayBegin: String,
        dayEnd: String
) = suspendCoroutine<Pair<Boolean, Resource<ListResponse<UserBean>>>> { conS ->
    patrolUserPage(pageNum, pageSize, dayBegin, dayEnd).observe(owner, Observer {
        when (it.state) {
            ResourceState.Success -> {
                conS.resume(Pair(true, it))
            }
            ResourceState.Failure -> {
                conS.resume(Pair(false, it))
            }
            ResourceState.Empty -> {

            }
            ResourceState.Loading -> {

            }
        }
    })

}

/**
 * User page, paged by pageNum and pageSize, with the day range forwarded as given.
 */
suspend fun SbpVm.userPageAwait(
        owner: LifecycleOwner,
        pageNum: Int,
        pageSize: Int = 10,
        dayBegin: String,
        dayEnd: String
) = suspendCoroutine<Pair<Boolean, Resource<ListResponse<UserBean>>>> { conS ->
    userPage(pageNum, pageSize, dayBegin, dayEnd).observe(owner, Observer {
        when (it.state) {
            ResourceState.Success -> {
                conS.resume(Pair(true, it))
            }
            ResourceState.Failure -> {
                conS.resume(Pair(false, it))
            }
            ResourceState.Empty -> {

            }
            ResourceState.Loading -> {

            }
        }
    })

}

/**
 * Classification page with the same parameters and result shape as departmentsPageAwait.
 */
suspend fun SbpVm.classificationPageAwait(
        owner: LifecycleOwner,
        pageNum: Int,
        pageSize: Int = 10,
        dayBegin: String,
        dayEnd: String
) = suspendCoroutine<Pair<Boolean, Resource<ListResponse<ClassificationBean>>>> { conS ->
    classificationPage(pageNum, pageSize, dayBegin, dayEnd).observe(owner, Observer {
        when (it.state) {
            ResourceState.Success -> {
                conS.resume(Pair(true, it))
            }
            ResourceState.Failure -> {
                conS.resume(Pair(false, it))
            }
            ResourceState.Empty -> {

            }
            ResourceState.Loading -> {

            }
        }
    })

}




/**
 * Unlike inspectPageAwait, status and result default to 0 rather than null, so omitting them still
 * sends 0 to patrolPage. Pass null explicitly to forward null instead.
 */
suspend fun SbpVm.patrolPageAwait(
        owner: LifecycleOwner,
        type: Int,
        pageNum: Int,
    pageSize: Int = 10,
        status: Int? = 0,
    result: Int? = 0,
        orderSn: String? = null,
        startTime: Long? = null,
    endTime: Long? = null
) = suspendCoroutine<Pair<Boolean, Resource<ListResponse<PatrolPageBean>>>> { conS ->
    patrolPage(type,pageNum,pageSize,status,result,orderSn,startTime,endTime).observe(owner, Observer {
        when (it.state) {
            ResourceState.Success -> {
                conS.resume(Pair(true, it))
            }
            ResourceState.Failure -> {
                conS.resume(Pair(false, it))
            }
            ResourceState.Empty -> {

            }
            ResourceState.Loading -> {

            }
        }
    })

}

/**
 * Home page list with a default pageSize of 10. Both terminal states resume with the Resource.
 */
suspend fun SbpVm.homePageAwait(
        owner: LifecycleOwner,
        pageNum: Int,
    pageSize: Int = 10
) = suspendCoroutine<Pair<Boolean, Resource<ListResponse<HomePageBean>>>> { conS ->
    homePage(pageNum,pageSize).observe(owner, Observer {
        when (it.state) {
            ResourceState.Success -> {
                conS.resume(Pair(true, it))
            }
            ResourceState.Failure -> {
                conS.resume(Pair(false, it))
            }
            ResourceState.Empty -> {

            }
            ResourceState.Loading -> {

            }
        }
    })

}

/**
 * Failure discards any data and resumes with (false, null), unlike the ticket detail wrappers.
 * Success passes the payload through, and it may be null.
 */
suspend fun SbpVm.applicationProcessAwait(
        owner: LifecycleOwner,
        applicationId: String
) = suspendCoroutine<Pair<Boolean, ApplicationProcessBean?>> { conS ->
    applicationProcess(applicationId).observe(owner, Observer {
        when (it.state) {
            ResourceState.Success -> {
                conS.resume(Pair(true, it.data))
            }
            ResourceState.Failure -> {
                conS.resume(Pair(false, null))
            }
            ResourceState.Empty -> {

            }
            ResourceState.Loading -> {

            }
        }
    })

}

/**
 * Fetches a form template by key, passing data through on Success and returning (false, null) on
 * Failure, as applicationProcessAwait does.
 */
suspend fun SbpVm.formTemplateAwait(
        owner: LifecycleOwner,
        templateKey: String
) = suspendCoroutine<Pair<Boolean, FormTemplateDetailEntity?>> { conS ->
    formTemplate(templateKey).observe(owner, Observer {
        when (it.state) {
            ResourceState.Success -> {
                conS.resume(Pair(true, it.data))
            }
            ResourceState.Failure -> {
                conS.resume(Pair(false, null))
            }
            ResourceState.Empty -> {

            }
            ResourceState.Loading -> {

            }
        }
    })

}

/**
 * Here owner is an Int filter forwarded to ticketList, so the LifecycleOwner arrives as
 * lifecycleOwner. Callers using named arguments must not mix the two. Every filter defaults to
 * null and is forwarded in declaration order.
 */
suspend fun SbpVm.ticketListAwait(
        lifecycleOwner: LifecycleOwner,
        pageNum: Int,
    pageSize: Int,
        taskStage: String? = null,
        notifyType: String? = null,
        applicationKey: String? = null,
        keyword: String? = null,
        owner: Int? = null,
        ticketStatus: Int? = null,
        readFlag: String? = null,
) = suspendCoroutine<Pair<Boolean, Resource<ListResponse<TicketEntity>>>> { conS ->
    ticketList(pageNum, pageSize,taskStage, notifyType, applicationKey, keyword, owner, ticketStatus, readFlag).observe(lifecycleOwner, Observer {
        when (it.state) {
            ResourceState.Success -> {
                conS.resume(Pair(true, it))
            }
            ResourceState.Failure -> {
                conS.resume(Pair(false, it))
            }
            ResourceState.Empty -> {

            }
            ResourceState.Loading -> {

            }
        }
    })

}

/**
 * Variant built on ticketNewList, without the notifyType and owner filters. The remaining filters
 * are forwarded in order, and the whole Resource is returned.
 */
suspend fun SbpVm.ticketNewListAwait(
        lifecycleOwner: LifecycleOwner,
        pageNum: Int,
    pageSize: Int,
        taskStage: String? = null,
        applicationKey: String? = null,
        keyword: String? = null,
    ticketStatus: Int? = null,
        readFlag: String? = null,
) = suspendCoroutine<Pair<Boolean, Resource<ListResponse<TicketEntity>>>> { conS ->
    ticketNewList(pageNum, pageSize,taskStage, applicationKey, keyword,  ticketStatus, readFlag).observe(lifecycleOwner, Observer {
        when (it.state) {
            ResourceState.Success -> {
                conS.resume(Pair(true, it))
            }
            ResourceState.Failure -> {
                conS.resume(Pair(false, it))
            }
            ResourceState.Empty -> {

            }
            ResourceState.Loading -> {

            }
        }
    })

}

/**
 * Never returns a null list. On Success the flag is data != null and the list is the data or an
 * empty list, so a null payload gives (false, []) while an empty list gives (true, []). Failure
 * gives (false, []).
 */
suspend fun SbpVm.fetchProjectsAwait(
        owner: LifecycleOwner
) = suspendCoroutine<Pair<Boolean, List<SbpProject>>> { conS ->
    fetchProjects().observe(owner, Observer {
        when (it.state) {
            ResourceState.Success -> {
                conS.resume(Pair(it.data != null,it.data ?: emptyList()))
            }
            ResourceState.Failure -> {
                conS.resume(Pair(false, emptyList()))
            }
            ResourceState.Empty -> {

            }
            ResourceState.Loading -> {

            }
        }
    })

}

/**
 * The flag is true only when Success carries a non-null bean; every other terminal outcome gives
 * (false, null).
 */
suspend fun SbpVm.fetchEntranceAwait(
        owner: LifecycleOwner
) = suspendCoroutine<Pair<Boolean, SbpHomeTaskBean?>> { conS ->
    fetchEntrance().observe(owner, Observer {
        when (it.state) {
            ResourceState.Success -> {
                conS.resume(Pair(it.data != null,it.data))
            }
            ResourceState.Failure -> {
                conS.resume(Pair(false, null))
            }
            ResourceState.Empty -> {

            }
            ResourceState.Loading -> {

            }
        }
    })

}

/**
 * Uses the same empty-list fallback as fetchProjectsAwait, so the flag is what tells a null
 * payload apart from an empty application list.
 */
suspend fun SbpVm.fetchHomeApplicationsAwait(
        owner: LifecycleOwner
) = suspendCoroutine<Pair<Boolean, List<HomeApplication>>> { conS ->
    fetchHomeApplications().observe(owner, Observer {
        when (it.state) {
            ResourceState.Success -> {
                conS.resume(Pair(it.data != null,it.data ?: emptyList()))
            }
            ResourceState.Failure -> {
                conS.resume(Pair(false, emptyList()))
            }
            ResourceState.Empty -> {

            }
            ResourceState.Loading -> {

            }
        }
    })

}
