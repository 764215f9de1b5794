/*
 * Passes an added or edited address to the ChooseAddress on screen by posting it as a BIND_ADDRESS
 * message to the handler held in the companion.
 */
package cn.welverex.lzm.connector.address

import android.os.Message
import cn.welverex.lzm.connector.address.bean.AddressInfo
import com.alibaba.android.arouter.facade.template.IProvider

/**
 * 添加\编辑地址的辅助类
 */
interface AddressHelper : IProvider {

    /**
     * 判断是否是编辑地址，否则是添加新地址
     */
    fun editAddressType(): Boolean

    companion object {

        /**
         * Set when a ChooseAddress attaches to a window and set back to null on detach; while it
         * is null, setAddressInfo does nothing.
         */
        var handler: ChooseAddressHandler? = null

        /**
         * 编辑或者添加地址成功后设置到ChooseAddress
         */
        fun setAddressInfo(addressInfo: AddressInfo?) {
            handler?.let {
                val message = it.obtainMessage()
                message.what = ChooseAddressHandler.BIND_ADDRESS
                message.obj = addressInfo
                it.sendMessage(message)
            }

        }

    }
}
