package cn.welverex.sbp.address

import android.content.Context

import cn.welverex.lzm.connector.address.AddressHelper

/**
 * Address types are fixed here: editAddressType always returns false and init does nothing.
 */
class KcAddressHelperImpl : AddressHelper {
    override fun  init(context: Context){

    }

    override fun editAddressType(): Boolean {
        return false
    }
}
