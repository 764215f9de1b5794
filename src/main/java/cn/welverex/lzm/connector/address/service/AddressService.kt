/*
 * Provider looked up through ARouter that exposes an address as LiveData, wrapped in a Resource
 * carrying its load state.
 */
package cn.welverex.lzm.connector.address.service

import androidx.lifecycle.LiveData
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.connector.address.bean.AddressInfo
import com.alibaba.android.arouter.facade.template.IProvider

interface AddressService : IProvider {
    fun getAddressInfo(): LiveData<Resource<AddressInfo>>
}
