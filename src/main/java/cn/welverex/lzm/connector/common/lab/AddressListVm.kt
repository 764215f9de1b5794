/*
 * Backs the server address screen. It loads every stored ServerAddress from the DAO into
 * addressList, which the adapter shows, and writes each change back to the DAO before the list is
 * redrawn. refresh runs once in init and again after each insert, so the list always mirrors the
 * table. Switching the active address edits the rows already in memory and saves them, with no
 * reload.
 */
package cn.welverex.lzm.connector.common.lab

import androidx.lifecycle.ViewModel

import cn.welverex.lzm.common.adapter.ListAdapter
import cn.welverex.lzm.common.data.dao.CommonDb
import cn.welverex.lzm.common.data.entity.AddressType
import cn.welverex.lzm.common.data.entity.ServerAddress
import cn.welverex.lzm.common.data.model.ServerAddressModel
import cn.welverex.lzm.connector.BR
import cn.welverex.lzm.connector.R

/**
 * The server addresses kept in [CommonDb], listed through [adapter]; the active one is the base
 * URL the app uses (UrlManager.getBaseUrl).
 */
class AddressListVm : ViewModel() {

    private val dao = CommonDb.get().getServerAddressDao()

    private val addressList = ArrayList<ServerAddress>()

    val adapter = ListAdapter(addressList, R.layout.item_server_address, BR.address)

    init {
        refresh()
    }

    /** Reads the table again; reading the active address first fills it from the app's list. */
    fun refresh() {
        ServerAddressModel().getActiveAddress()
        addressList.clear()
        addressList.addAll(dao.getAll())
        adapter.notifyDataSetChanged()
    }

    fun getAddress(position: Int): ServerAddress = addressList[position]

    fun addAddress(url: String) {
        // A new address is stored with type Other and inactive; the reload then shows it at the
        // place the DAO returns it.
        dao.insert(ServerAddress(url, AddressType.Other, false))
        refresh()
    }

    /** Makes the address at [position] the only active one. */
    fun switchActiveAddress(position: Int) {
        // Every row is written, not only the two that change, so exactly one stored address ends
        // active; position 2 of 4 leaves rows 0, 1 and 3 inactive and row 2 active.
        addressList.forEachIndexed { i, address ->
            address.active = i == position
            dao.update(address)
        }
        adapter.notifyDataSetChanged()
    }
}
