/*
 * Looks up a ScanEntity for an md5 key through ScanService and returns it as LiveData of Resource.
 * It uses a NetworkBoundResource2 whose loadFromNet runs the call through RetrofitManager.exec.
 */
package cn.welverex.lzm.common.data.repo

import androidx.lifecycle.LiveData
import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.NetworkBoundResource2
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.scan.ScanEntity
import cn.welverex.lzm.common.data.service.ScanService
import cn.welverex.lzm.common.net.RetrofitManager

class ScanRepo {
    /**
     * Built on first use, so no Retrofit proxy exists until loadScan runs.
     */
    private val scanService: ScanService by lazy {
        RetrofitManager.create(ScanService::class.java)
    }

    fun loadScan(md5Key: String): LiveData<Resource<ScanEntity>> {
        return object : NetworkBoundResource2<ScanEntity>() {
            override fun loadFromNet(): LiveData<NetResp<ScanEntity>> =
                RetrofitManager.exec(scanService.loadScan(md5Key))

            // 不弹出网络错误提示，自已处理错误信息
            override fun toastNetError(): Boolean {
                return false
            }
        }.asLiveData()
    }
}
