/*
 * ViewModel that passes building lookups, address saving and reading, and a Wi-Fi test straight
 * through to a TsRepository, adding no state of its own.
 */
package com.welverex.lzm.ts.ui.vm

import androidx.lifecycle.ViewModel
import cn.welverex.lzm.connector.address.bean.AddressInfo
import com.welverex.lzm.ts.repo.TsRepository

class TsVm : ViewModel() {

    /**
     * The repository is created on the first call, not when the ViewModel is built.
     */
    private val repo by lazy { TsRepository() }

    fun getBuildingInfo() = repo.getBuildingInfo()

    fun getSbpBuildingInfo() = repo.getSbpBuildingInfo()

    fun saveAddressInfo(addressInfo: AddressInfo) = repo.saveAddressInfo(addressInfo)

    fun getAddressInfo() = repo.getAddressInfo()

    fun testWifi() = repo.testWifi()
}
