/*
 * Registers an AddressHelper under an ARouter path; its init does nothing and editAddressType
 * always reports false.
 */
package cn.welverex.sbp.address

import android.content.Context

import cn.welverex.lzm.connector.address.AddressHelper
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/common_service/address_helper_impl")
class KcAddressHelperImpl : AddressHelper {
    override fun  init(context: Context){

    }

    override fun editAddressType(): Boolean {
        return false
    }
}
