/*
 * A ViewModel that passes patrol requests to one lazily created SbpPatrolRepository and returns
 * its LiveData<Resource> unchanged. Lookups take task and point ids as Strings. Actions take a
 * ready okhttp RequestBody, so callers must build and encode the payload. The check-in methods
 * differ only in which repository endpoint they reach and, for the offline one, in their result
 * type.
 */
package cn.welverex.sbp.service.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import cn.welverex.lzm.common.data.Resource
import cn.welverex.sbp.bean.home.patrol.CheckInBean
import cn.welverex.sbp.bean.home.patrol.SbpPatrolJumpReason
import cn.welverex.sbp.bean.home.patrol.SbpPatrolPointDetails
import cn.welverex.sbp.bean.home.patrol.SbpPatrolTaskRouterList
import cn.welverex.sbp.service.repo.SbpPatrolRepository

import okhttp3.RequestBody

class SbpPatrolVm : ViewModel() {

    /**
     * The repository is created on first use and reused by every call afterwards.
     */
    private val repoPatrol by lazy { SbpPatrolRepository() }

    fun patrolTaskRouteList(taskId: String): LiveData<Resource<SbpPatrolTaskRouterList>> {
        return repoPatrol.patrolTaskRouteList(taskId)
    }

    /**
     * Both ids are Strings, so swapping taskId and pointId still compiles but queries the wrong
     * point.
     */
    fun patrolPointDetails(taskId: String, pointId: String): LiveData<Resource<SbpPatrolPointDetails>> {
        return repoPatrol.patrolPointDetails(taskId, pointId)
    }

    fun patrolJumpReasonFetch(): LiveData<Resource<SbpPatrolJumpReason>> {
        return repoPatrol.patrolJumpReasonFetch()
    }

    /**
     * The result is a map of String to Boolean, not a bean.
     */
    fun patrolJumpTask(requestBody: RequestBody): LiveData<Resource<MutableMap<String, Boolean>>> {
        return repoPatrol.patrolJumpTask(requestBody)
    }
//==================  打卡   ===================
    fun patrolAutomaticCheckIn(requestBody: RequestBody): LiveData<Resource<CheckInBean>> {
        // This is the first check-in variant, and it yields a CheckInBean like the NFC, QR code
        // and hand variants below.
        return repoPatrol.patrolAutomaticCheckIn(requestBody)
    }

    fun patrolNfcCheckIn(requestBody: RequestBody): LiveData<Resource<CheckInBean>> {
        return repoPatrol.patrolNfcCheckIn(requestBody)
    }

    fun patrolQrCodeCheckIn(requestBody: RequestBody): LiveData<Resource<CheckInBean>> {
        return repoPatrol.patrolQrCodeCheckIn(requestBody)
    }

    fun patrolHandCheckIn(requestBody: RequestBody): LiveData<Resource<CheckInBean>> {
        return repoPatrol.patrolHandCheckIn(requestBody)
    }

    /**
     * Only the offline check-in returns a MutableMap<String, Boolean> instead of CheckInBean, so
     * callers must handle it differently.
     */
    fun patrolOfflineCheckIn(requestBody: RequestBody):LiveData<Resource<MutableMap<String,Boolean>>> {
        return repoPatrol.patrolOfflineCheckIn(requestBody)
    }
}
