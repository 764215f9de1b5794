/*
 * Exposes an app upgrade check to the UI by passing the app, version and appearance arguments
 * straight to a repository and returning its LiveData unchanged.
 */
package cn.welverex.lzm.user.ui.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.user.data.bean.Update
import cn.welverex.lzm.user.data.repo.SettingRepository

class SettingVm : ViewModel() {
    /**
     * Created with the view model, so every upgrade check from this instance shares one
     * repository.
     */
    private val settingRepository = SettingRepository()

    fun checkUpgrade(
        app: Int,
        sourceVersion: String,
        appearType: Int
    ): LiveData<Resource<Update>> {
        return settingRepository.checkUpgrade(app, sourceVersion, appearType)
    }

    companion object {
        const val ANDROID = 11
    }

}
