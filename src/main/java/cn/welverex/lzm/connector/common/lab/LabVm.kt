package cn.welverex.lzm.connector.common.lab

import androidx.lifecycle.ViewModel

import cn.welverex.lzm.common.data.dao.CommonDb
import cn.welverex.lzm.common.data.model.ServerAddressModel

/**
 * The lab's server switch: the stored server addresses, which one is active, and switching it.
 */
class LabVm : ViewModel() {

    private val dao = CommonDb.get().getServerAddressDao()

    /** Stored addresses; reading the active one first fills the table from the app's list. */
    private val addresses = ServerAddressModel().getActiveAddress().let { dao.getAll() }

    val addressUrls: Array<String> = addresses.map { it.url }.toTypedArray()

    fun activeAddressIndex(): Int = dao.getAll().indexOfFirst { it.active }

    fun switchActiveAddress(index: Int) {
        addresses.forEachIndexed { i, address ->
            address.active = i == index
            dao.update(address)
        }
    }
}
