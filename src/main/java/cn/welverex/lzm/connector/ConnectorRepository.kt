/*
 * Wraps each SDW network call in a NetworkBoundResource2, so ConnectorVm receives LiveData of
 * Resource instead of a raw Retrofit Call.
 */
package cn.welverex.lzm.connector

import androidx.lifecycle.LiveData

import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.NetworkBoundResource2
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.net.RetrofitManager

public class ConnectorRepository {
    /**
     * A getter, not a stored field, so RetrofitManager.create is called on each access.
     */
    public val service: ConnectorService
        get() = RetrofitManager.create(ConnectorService::class.java)

    /**
     * SDW登录
     */
    public fun sdwLogin(): LiveData<Resource<Map<String, String>>> {
        // Each call builds a new anonymous resource, so every call returns a separate LiveData.
        return object : NetworkBoundResource2<Map<String, String>>() {
            override fun loadFromNet(): LiveData<NetResp<Map<String, String>>> {
                // RetrofitManager.exec turns the Retrofit Call into LiveData of NetResp, which
                // NetworkBoundResource2 then maps into Resource through asLiveData.
                return RetrofitManager.exec(service.sdwLogin())
            }
        }.asLiveData()
    }

    /**
     * SDW登录日志
     */
    public fun sdwLoginLog(): LiveData<Resource<Any>> {
        return object : NetworkBoundResource2<Any>() {
            override fun loadFromNet(): LiveData<NetResp<Any>> {
                return RetrofitManager.exec(service.sdwLoginLog())
            }
        }.asLiveData()
    }
}
