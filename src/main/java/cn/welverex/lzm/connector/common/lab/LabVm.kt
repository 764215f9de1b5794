/*
 * Data for the lab page. The stored addresses are read once, when the ViewModel is built, and kept
 * both as a URL array and as an observable list. The ids are taken into observable fields at that
 * same moment. activeAddressIndex reads the DAO on every call, but switching writes back the rows
 * read at construction.
 */
package cn.welverex.lzm.connector.common.lab

import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableField
import androidx.lifecycle.ViewModel

import cn.welverex.lzm.common.BaseApp
import cn.welverex.lzm.common.BR
import cn.welverex.lzm.common.R
import cn.welverex.lzm.common.adapter.ListAdapter
import cn.welverex.lzm.common.data.dao.CommonDb
import cn.welverex.lzm.common.data.entity.ServerAddress
import cn.welverex.lzm.common.data.model.ServerAddressModel
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.AppUtils
import cn.welverex.lzm.connector.HostHelper
import cn.welverex.lzm.connector.push.PushServiceHelper

/**
 * The lab's server switch: the stored server addresses, which one is active, and switching it;
 * the push client id, the Umeng and Bugly ids and the app's module info the lab page shows.
 */
class LabVm : ViewModel() {

    private val dao = CommonDb.get().getServerAddressDao()

    /** Stored addresses; reading the active one first fills the table from the app's list. */
    private val addresses = ServerAddressModel().getActiveAddress().let { dao.getAll() }

    /**
     * Same order as addresses, so an index picked from these URLs is the index switchActiveAddress
     * expects.
     */
    val addressUrls: Array<String> = addresses.map { it.url }.toTypedArray()

    val serverAddressList = ObservableArrayList<ServerAddress>().apply { addAll(addresses) }

    /**
     * When the route gives nothing or another type, hostHelper stays null and the app's own Umeng
     * key is used.
     */
    private val hostHelper = ARouterUtil.navigation("/host/IndexMenuViewHolderFactory") as? HostHelper

    /** The host's keys first, as the app's start-up uses them, else the app's own. */
    val umengAppId = ObservableField(hostHelper?.umengKey ?: BaseApp.instance().getString(R.string.umeng_share_app_key))

    val buglyId = ObservableField(BaseApp.instance().getString(R.string.bugly_app_id))

    /**
     * Read once here; when the push channel has no client id yet, the field holds empty text.
     */
    val clientId = ObservableField(PushServiceHelper.clientId ?: "")

    val adapter = ListAdapter(listOfNotNull(AppUtils.getAppModuleInfo()), R.layout.item_module_info, BR.moduleInfo)

    /**
     * Returns -1 when no stored address is active.
     */
    fun activeAddressIndex(): Int = dao.getAll().indexOfFirst { it.active }

    fun switchActiveAddress(index: Int) {
        // Every row is written, so only the chosen index stays active; an index outside the list
        // leaves every address inactive.
        addresses.forEachIndexed { i, address ->
            address.active = i == index
            dao.update(address)
        }
    }
}
