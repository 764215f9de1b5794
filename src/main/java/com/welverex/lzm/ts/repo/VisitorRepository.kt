/*
 * Wraps the two visitor-record status endpoints as LiveData resources. Each method builds a
 * one-off NetworkBoundResource2 whose loadFromNet hands the Retrofit Call to RetrofitManager.exec.
 * It then returns asLiveData, so the request runs through the shared resource pipeline rather than
 * being executed here.
 */
package com.welverex.lzm.ts.repo

import androidx.lifecycle.LiveData

import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.NetworkBoundResource2
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.net.RetrofitManager
import cn.welverex.lzm.common.util.BodyBuilder

import com.welverex.lzm.ts.service.VisitorService

class VisitorRepository {

    /**
     * Created on first use and then shared by both methods of this repository instance.
     */
    private val service by lazy { RetrofitManager.create(VisitorService::class.java) }

    fun getVisitStatus(recordId: Int): LiveData<Resource<Map<String, Any>>> {
        return object : NetworkBoundResource2<Map<String, Any>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> =
                    RetrofitManager.exec(service.getVisitStatus(recordId))
        }.asLiveData()
    }

    fun changeVisitStatus(recordId: Int, status: Int): LiveData<Resource<Map<String, Any>>> {
        // The body is built once, before the resource exists, and carries only status; recordId
        // travels in the URL path instead.
        val body = BodyBuilder()
                .put("status", status)
                .build()

        return object : NetworkBoundResource2<Map<String, Any>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, Any>>> {
                return RetrofitManager.exec(service.changeVisitStatus(recordId, body))
            }
        }.asLiveData()
    }
}
