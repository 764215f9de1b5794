/*
 * Wraps the patrol endpoints: route list, point details, jump reasons, jumping a point, and
 * automatic, NFC, QR code, manual and offline check-ins. Each one is a NetworkBoundResource2
 * exposed through asLiveData. Every request goes through serviceNew on Config.projectDomain and
 * converts the Retrofit call with the toLiveData extension rather than RetrofitManager.exec. The
 * jump and check-in methods take a prebuilt RequestBody, so the caller decides the payload. Only
 * loadFromNet is overridden, which leaves response handling and error toasts to the base class.
 */
package cn.welverex.sbp.service.repo

import androidx.lifecycle.LiveData
import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.NetworkBoundResource2
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.net.RetrofitManager
import cn.welverex.lzm.common.net.toLiveData
import cn.welverex.sbp.bean.home.patrol.CheckInBean
import cn.welverex.sbp.bean.home.patrol.SbpPatrolJumpReason
import cn.welverex.sbp.bean.home.patrol.SbpPatrolPointDetails
import cn.welverex.sbp.bean.home.patrol.SbpPatrolTaskRouterList
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.service.SbpService
import okhttp3.RequestBody

class SbpPatrolRepository {

    /**
     * Created through RetrofitManager.create on every access, always against the project domain.
     */
    val serviceNew: SbpService
        get() = RetrofitManager.create(SbpService::class.java, Config.projectDomain)

    /**
     * 获取巡查任务路线
     */
    fun patrolTaskRouteList(taskId: String):LiveData<Resource<SbpPatrolTaskRouterList>>{
        // Only the task id is sent; the route list comes from the response through the base
        // class's default processing.
        return object : NetworkBoundResource2<SbpPatrolTaskRouterList>(){
            override fun loadFromNet(): LiveData<NetResp<SbpPatrolTaskRouterList>> {
                return serviceNew.patrolTaskRouteList(taskId).toLiveData()
            }
        }.asLiveData()

    }

    /**
     * 获取巡查点详情
     */
    fun patrolPointDetails(taskId: String, pointId: String):LiveData<Resource<SbpPatrolPointDetails>>{
        // Both ids are forwarded unchanged to the point-details endpoint.
        return object : NetworkBoundResource2<SbpPatrolPointDetails>(){
            override fun loadFromNet(): LiveData<NetResp<SbpPatrolPointDetails>> {
                return serviceNew.patrolPointDetails(taskId, pointId).toLiveData()
            }
        }.asLiveData()

    }

    /**
     * 获取跳点原因列表
     */
    fun patrolJumpReasonFetch():LiveData<Resource<SbpPatrolJumpReason>>{
        // Takes no arguments and caches nothing here, so each call fetches the reason list again.
        return object : NetworkBoundResource2<SbpPatrolJumpReason>(){
            override fun loadFromNet(): LiveData<NetResp<SbpPatrolJumpReason>> {
                return serviceNew.patrolJumpReasonFetch().toLiveData()
            }
        }.asLiveData()

    }

    /**
     * 跳点
     */
    fun patrolJumpTask(requestBody: RequestBody):LiveData<Resource<MutableMap<String, Boolean>>>{
        // The RequestBody is forwarded untouched; the result is the server's String-to-Boolean
        // map.
        return object : NetworkBoundResource2<MutableMap<String, Boolean>>(){
            override fun loadFromNet(): LiveData<NetResp<MutableMap<String, Boolean>>> {
                return serviceNew.patrolJumpTask(requestBody).toLiveData()
            }
        }.asLiveData()
    }

    /**
     * 自动打卡
     */
    fun patrolAutomaticCheckIn(requestBody: RequestBody):LiveData<Resource<CheckInBean>>{
        // The automatic, NFC, QR code and manual check-ins share CheckInBean as the result type.
        // They differ only in which service method receives the body.
        return object : NetworkBoundResource2<CheckInBean>(){
            override fun loadFromNet(): LiveData<NetResp<CheckInBean>> {
                return serviceNew.patrolAutomaticCheckIn(requestBody).toLiveData()
            }
        }.asLiveData()
    }

    /**
     * NFC打卡
     */
    fun patrolNfcCheckIn(requestBody: RequestBody):LiveData<Resource<CheckInBean>>{
        return object : NetworkBoundResource2<CheckInBean>(){
            override fun loadFromNet(): LiveData<NetResp<CheckInBean>> {
                return serviceNew.patrolNfcCheckIn(requestBody).toLiveData()
            }
        }.asLiveData()
    }

    /**
     * 二维码打卡
     */
    fun patrolQrCodeCheckIn(requestBody: RequestBody):LiveData<Resource<CheckInBean>>{
        return object : NetworkBoundResource2<CheckInBean>(){
            override fun loadFromNet(): LiveData<NetResp<CheckInBean>> {
                return serviceNew.patrolQrCodeCheckIn(requestBody).toLiveData()
            }
        }.asLiveData()
    }

    /**
     * 手动打卡
     */
    fun patrolHandCheckIn(requestBody: RequestBody):LiveData<Resource<CheckInBean>>{
        return object : NetworkBoundResource2<CheckInBean>(){
            override fun loadFromNet(): LiveData<NetResp<CheckInBean>> {
                return serviceNew.patrolHandCheckIn(requestBody).toLiveData()
            }
        }.asLiveData()
    }

    /**
     * 离线打卡
     */
    fun patrolOfflineCheckIn(requestBody: RequestBody):LiveData<Resource<MutableMap<String, Boolean>>>{
        // Unlike the other check-ins, offline check-in yields a String-to-Boolean map instead of a
        // CheckInBean.
        return object : NetworkBoundResource2<MutableMap<String, Boolean>>(){
            override fun loadFromNet(): LiveData<NetResp<MutableMap<String, Boolean>>> {
                return serviceNew.patrolOfflineCheckIn(requestBody).toLiveData()
            }
        }.asLiveData()
    }

}
