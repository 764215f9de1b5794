package cn.welverex.lzm.connector.address.service

import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.facade.template.IProvider

/**
 * 选择地址协议
 **/
interface SelectAddressService : IProvider {

    /**
     * @param levelCount 选择模式
     */
    fun selectAddress(
        lifecycleOwner: AppCompatActivity?,
        levelCount: Int,
        listenerAddress: AddressSelectedListener?
    )
}
