/*
 * Offers the app version check, the project list, project switching and user info updates as
 * NetworkBoundResource2 LiveData streams against the default service base. Switching project
 * persists the returned LoginResp before handing it on, mirroring the login flow in
 * LoginRepository.
 */
package cn.welverex.sbp.service.repo

import androidx.lifecycle.LiveData
import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.NetworkBoundResource2
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.net.RetrofitManager
import cn.welverex.lzm.common.net.toLiveData
import cn.welverex.sbp.bean.LoginResp
import cn.welverex.sbp.bean.SbpProject
import cn.welverex.sbp.bean.UpdateGradeModel
import cn.welverex.sbp.bean.save
import cn.welverex.sbp.service.SbpService

class SbpRepository {

    /**
     * Uses the default base, not Config.projectDomain as the patrol and SMS calls do.
     */
    val service: SbpService
        get() = RetrofitManager.create(SbpService::class.java)

    /**
     * 获取最新的APP版本
     */
    fun checkUpdate(sourceVersion: String): LiveData<Resource<UpdateGradeModel>> {
        return object : NetworkBoundResource2<UpdateGradeModel>() {
            override fun loadFromNet(): LiveData<NetResp<UpdateGradeModel>> {
                // Passed by name, so the call does not depend on parameter order in
                // SbpService.checkUpdate.
                return RetrofitManager.exec(service.checkUpdate(sourceVersion = sourceVersion))
            }
        }.asLiveData()
    }

    /**
     * 获取开通的项目列表
     */
    fun fetchProjects(): LiveData<Resource<MutableList<SbpProject>>> {
        return object : NetworkBoundResource2<MutableList<SbpProject>>() {
            override fun loadFromNet(): LiveData<NetResp<MutableList<SbpProject>>> {
                return RetrofitManager.exec(service.fetchProjects())
            }
        }.asLiveData()
    }

    /**
     * project切换
     */
    fun switchProject(projectId: Int): LiveData<Resource<LoginResp>> {
        return object : NetworkBoundResource2<LoginResp>() {
            override fun loadFromNet(): LiveData<NetResp<LoginResp>> {
                return RetrofitManager.exec(service.switchProject(projectId))
            }

            /**
             * Calls the no-argument save() overload, unlike login, which also passes phone and
             * password.
             */
            override fun processResponse(response: NetResp<LoginResp>): LoginResp? {
                val loginResp = response.data
                loginResp.save()
                return loginResp
            }
        }.asLiveData()
    }

    /**
     * 更新用户信息
     * @param name   姓名
     * @param gender 性别
     */
    fun changeUserInfo(name: String, gender: Int): LiveData<Resource<Any>> {
        return object : NetworkBoundResource2<Any>() {
            override fun loadFromNet(): LiveData<NetResp<Any>> {
                // Converts with toLiveData instead of RetrofitManager.exec, unlike the other
                // methods here. Name and gender go to the service as separate arguments.
                return service.changeUserInfo(name, gender).toLiveData()
            }
        }.asLiveData()
    }
}
