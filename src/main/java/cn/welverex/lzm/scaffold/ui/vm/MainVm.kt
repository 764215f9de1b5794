/*
 * Gives the main screen its login check plus LiveData streams for the launch ad and tab bar, all
 * loaded through one MainRepo that this view model owns.
 */
package cn.welverex.lzm.scaffold.ui.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.data.bean.BannerInfoEntity
import cn.welverex.lzm.scaffold.data.bean.Tabbars
import cn.welverex.lzm.scaffold.data.repo.MainRepo

class MainVm : ViewModel() {
    private val mainRepo: MainRepo = MainRepo()

    /**
     * True only when a stored user record exists and the token is non-empty; if either is missing
     * the result is false.
     */
    fun hasLogin(): Boolean {
        return SpAccessor.getUserInfo() != null && !ITokenProviderHelper.token.isNullOrEmpty()
    }

    fun fetchLaunchAd(): LiveData<Resource<List<BannerInfoEntity>>> = mainRepo.getAdPicture(5)

    fun getTabbars(shouldFetch: Boolean): LiveData<Resource<Tabbars>> = mainRepo.getTabData(shouldFetch)

}
