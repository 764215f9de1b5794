/*
 * Delivers address updates to a ChooseAddress on the main thread. A message posted from any thread
 * runs handleMessage on the main looper, which passes a BIND_ADDRESS payload to the view's bind if
 * the view still exists.
 */
package cn.welverex.lzm.connector.address

import android.os.Handler
import android.os.Looper
import android.os.Message
import cn.welverex.lzm.connector.address.bean.AddressInfo
import cn.welverex.lzm.connector.address.widget.ChooseAddress
import java.lang.ref.WeakReference

/**
 * 编辑或者添加地址后返回上个页面，需要更新ChooseAddress的地址信息
 */
class ChooseAddressHandler(chooseAddress: ChooseAddress) : Handler(Looper.getMainLooper()) {

    private val reference: WeakReference<ChooseAddress> by lazy {
        WeakReference<ChooseAddress>(chooseAddress)
    }


    companion object {
        const val BIND_ADDRESS = 1
    }

    override fun handleMessage(msg: Message) {
        // The weak reference lets a discarded view be collected; once it is gone, incoming
        // messages are dropped.
        val addressView = reference.get() ?: return
        when (msg.what) {
            BIND_ADDRESS -> {
                // A payload that is not an AddressInfo is bound as null, which shows the choose
                // prompt.
                addressView.bind(msg.obj as? AddressInfo)
            }
        }

    }
}
