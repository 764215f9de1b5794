/*
 * Shows a saved address, or a prompt to choose one, and opens the edit page when tapped. On attach
 * it loads the address from AddressService and registers a ChooseAddressHandler in AddressHelper,
 * so an address saved on the edit page comes back through bind. On detach it unregisters that
 * handler. Both the loaded result and any returned address go through bind, which switches between
 * the address group and the choose prompt.
 */
package cn.welverex.lzm.connector.address.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.address.AddressHelper
import cn.welverex.lzm.connector.address.ChooseAddressHandler
import cn.welverex.lzm.connector.address.bean.AddressInfo
import cn.welverex.lzm.connector.address.service.AddressService
import com.google.gson.Gson

/**
 * 选择地址控件
 */
class ChooseAddress : ConstraintLayout {

    /**
     * Holds the last address that had a non-empty user name, because bind keeps the previous value
     * when given an empty one. The click handler serialises this value for the edit page.
     */
    var addressInfo: AddressInfo? = null

    private val addressService by lazy {
        // This is null when the route is missing or does not implement AddressService, and then
        // nothing is loaded.
        ARouterUtil.navigation("/ts/AddressServiceImpl") as? AddressService
    }

    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        LayoutInflater.from(context)
            .inflate(R.layout.connector_layout_choose_address, this, true)
        isFocusable = true
        isClickable = true
        dp2px(context, 15).apply {
            setPadding(this, this, this, this)
        }
        setBackgroundResource(R.drawable.connector_bg_choose_address)
        //未添加地址点击跳往添加页面,已添加地址点击，更改当前地址
        setOnClickListener {
            (context as? Activity)?.let { activity ->
                ARouterUtil.navigation(activity, "/ts/EditAddressActivity", 273) {
                    // When addressInfo is null, Gson writes the string null as the extra.
                    withString("address", Gson().toJson(addressInfo))
                }
            }
        }
        addOnAttachStateChangeListener(object : OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                getAddress()
                // Each attach replaces the shared handler, so only the most recently attached
                // ChooseAddress receives edited addresses.
                AddressHelper.handler = ChooseAddressHandler(this@ChooseAddress)
            }

            override fun onViewDetachedFromWindow(v: View) {
                AddressHelper.handler = null
            }
        })
    }


    private fun getAddress() {
        // Observing needs a BaseActivity as the lifecycle owner; in any other context the address
        // is never loaded.
        val activity = context as? BaseActivity
        activity?.let {
            addressService?.apply {
                getAddressInfo().observe(it) {
                    if (it.state == ResourceState.Success) {
                        // Success without data and Failure both end in bind(null), which shows the
                        // choose prompt; any other state changes nothing.
                        if (it.data == null) {
                            onAddressInfo(false, null, "网络异常，请重试")
                        } else {
                            onAddressInfo(true, it.data, "")
                        }
                    } else if (it.state == ResourceState.Failure) {
                        onAddressInfo(false, null, "")
                    }
                }
            }
        }
    }

    private fun onAddressInfo(
        isSuccess: Boolean,
        addressInfo: AddressInfo? = null,
        msg: String? = null
    ) {
        bind(addressInfo)
    }

    fun bind(addressInfo: AddressInfo?) {
        // For example, an address whose user name is an empty string switches the views to the
        // prompt but leaves this.addressInfo unchanged.
        if (addressInfo?.userName?.isNotEmpty() == true) {
            this.addressInfo = addressInfo
        }
        if (addressInfo?.userName.isNullOrEmpty()) {
            findViewById<Group>(R.id.groupAddress).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvChoose).visibility = View.VISIBLE
        } else {
            findViewById<Group>(R.id.groupAddress).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvChoose).visibility = View.GONE
            findViewById<TextView>(R.id.tvAddress).text = addressInfo?.address
            findViewById<TextView>(R.id.tvUser).text =
                addressInfo?.userName + "  " + addressInfo?.userTel
        }
    }
}
