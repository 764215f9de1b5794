/*
 * Fetches upgrade information for an app and source version from UserService and returns it as
 * observable LiveData. toastNetError is overridden to false.
 */
package cn.welverex.lzm.user.data.repo

import androidx.lifecycle.LiveData
import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.NetworkBoundResource2
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.net.RetrofitManager
import cn.welverex.lzm.user.data.bean.Update
import cn.welverex.lzm.user.data.service.UserService

class SettingRepository {

    /**
     * The service is created on the first checkUpgrade load, not when the repository is
     * constructed.
     */
    private val service by lazy {
        RetrofitManager.create(UserService::class.java)
    }

    /**
    appearType 为 0 时调用 checkUpgradeSetting，否则调用 checkUpgrade
     */
    fun checkUpgrade(app: Int, sourceVersion: String, appearType: Int):
        LiveData<Resource<Update>>  {
        return object : NetworkBoundResource2<Update>() {
            override fun loadFromNet(): LiveData<NetResp<Update>> {
                // The choice is made inside loadFromNet, so it is applied on each load.
                // checkUpgradeSetting receives only app and sourceVersion.
                if(appearType == 0 ) {
                    return RetrofitManager.exec(service.checkUpgradeSetting(app, sourceVersion))
                }else {
                    return RetrofitManager.exec(service.checkUpgrade(app, sourceVersion, appearType))
                }
            }

            override fun toastNetError() = false
        }.asLiveData()
    }


}
