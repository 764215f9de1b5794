/*
 * Declares a router-provided contract that lists the available server addresses.
 */
package cn.welverex.lzm.common.connector

import cn.welverex.lzm.common.data.entity.ServerAddress

import com.alibaba.android.arouter.facade.template.IProvider

interface IServerAddressProvider : IProvider {
    fun addresses(): List<ServerAddress>
}
