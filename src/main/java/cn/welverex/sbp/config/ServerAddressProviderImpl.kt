/*
 * Turns the server_addresses string array into ServerAddress entries. Each item is parsed into an
 * AddressType name and a url, and only the first item is marked active. The array is read again on
 * every addresses() call, and init must supply the context first.
 */
package cn.welverex.sbp.config

import android.content.Context
import cn.welverex.lzm.common.connector.IServerAddressProvider
import cn.welverex.lzm.common.data.entity.AddressType
import cn.welverex.lzm.common.data.entity.ServerAddress
import cn.welverex.sbp.R
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * The server addresses the app may use, from the setting R.array.server_addresses: each item is
 * "<AddressType>|<url>", the first one active.
 */
@Route(path = "/common_service/address_service")
class ServerAddressProviderImpl : IServerAddressProvider {

    private lateinit var context: Context

    override fun init(context: Context) {
        this.context = context
    }

    /**
     * split with limit 2 keeps any later "|" inside the url: "A|u|v" gives type "A" and url "u|v".
     * An item with no "|" yields one part, so the destructuring throws.
     */
    override fun addresses(): List<ServerAddress> =
        context.resources.getStringArray(R.array.server_addresses).mapIndexed { index, item ->
            val (type, url) = item.split("|", limit = 2)
            // valueOf throws for a type name that AddressType does not have, and index 0 alone is
            // active.
            ServerAddress(url, AddressType.valueOf(type), index == 0)
        }
}
