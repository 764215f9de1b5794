package cn.welverex.lzm.common.data.model

import cn.welverex.lzm.common.connector.IServerAddressProvider
import cn.welverex.lzm.common.data.dao.CommonDb
import cn.welverex.lzm.common.data.entity.ServerAddress
import cn.welverex.lzm.common.util.ARouterUtil

/**
 * The server addresses kept in [CommonDb]. The first use stores the app's
 * [IServerAddressProvider] list (route /common_service/address_service).
 */
class ServerAddressModel {

    private val dao = CommonDb.get().getServerAddressDao()

    fun getActiveAddress(): ServerAddress {
        dao.getActive(true).firstOrNull()?.let { return it }
        if (dao.getAll().isEmpty()) {
            val provider = ARouterUtil.navigation("/common_service/address_service") as IServerAddressProvider
            dao.insertAll(provider.addresses())
        }
        val all = dao.getAll()
        return all.firstOrNull { it.active } ?: all.first().also {
            it.active = true
            dao.update(it)
        }
    }
}
