/*
 * Wraps each TsService call for the ts module. The four address and building requests go through
 * NetworkBoundResource2 and RetrofitManager.exec and come back as LiveData of Resource. testWifi
 * enqueues its call directly and exposes only the response body.
 */
package com.welverex.lzm.ts.repo

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.NetworkBoundResource2
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.net.RetrofitManager
import cn.welverex.lzm.common.util.BodyBuilder
import cn.welverex.lzm.connector.address.bean.AddressInfo
import cn.welverex.lzm.connector.address.bean.BuildingInfo

import com.google.gson.JsonObject
import com.welverex.lzm.ts.service.TsService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Address, building and Wi-Fi probe requests of the ts module, over TsService.
 */
class TsRepository {

    /**
     * Created on the first request, so constructing the repository builds no Retrofit service.
     */
    private val service by lazy { RetrofitManager.create(TsService::class.java) }

    fun getBuildingInfo(): LiveData<Resource<List<BuildingInfo>>> {
        // Each call builds a new resource object and LiveData; nothing is cached in this class.
        return object : NetworkBoundResource2<List<BuildingInfo>>() {
            override fun loadFromNet(): LiveData<NetResp<List<BuildingInfo>>> =
                    RetrofitManager.exec(service.getBuildingInfo())
        }.asLiveData()
    }

    fun getSbpBuildingInfo(): LiveData<Resource<List<BuildingInfo>>> {
        return object : NetworkBoundResource2<List<BuildingInfo>>() {
            override fun loadFromNet(): LiveData<NetResp<List<BuildingInfo>>> =
                    RetrofitManager.exec(service.getSbpBuildingInfo())
        }.asLiveData()
    }

    fun saveAddressInfo(addressInfo: AddressInfo): LiveData<Resource<JsonObject>> {
        // The body is built from addressInfo when this method is called, so later changes to that
        // object are not sent.
        val body = BodyBuilder.build(addressInfo)
        return object : NetworkBoundResource2<JsonObject>() {
            override fun loadFromNet(): LiveData<NetResp<JsonObject>> =
                    RetrofitManager.exec(service.saveAddressInfo(body))
        }.asLiveData()
    }

    fun getAddressInfo(): LiveData<Resource<AddressInfo>> {
        return object : NetworkBoundResource2<AddressInfo>() {
            override fun loadFromNet(): LiveData<NetResp<AddressInfo>> =
                    RetrofitManager.exec(service.getAddressInfo())
        }.asLiveData()
    }

    /**
     * The probe's body, or null when the request fails.
     */
    fun testWifi(): LiveData<String?> {
        // Holds no value until the callback posts one; each call returns a new LiveData.
        val data = MutableLiveData<String?>()
        service.testWifiConnect().enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                // postValue lets the Retrofit callback thread set the value. For an unsuccessful
                // HTTP status, body() is null, so that case also gives null.
                data.postValue(response.body())
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                // Network errors and other failures give null, the same as an empty body.
                data.postValue(null)
            }
        })
        return data
    }
}
