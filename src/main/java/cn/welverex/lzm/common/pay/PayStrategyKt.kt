/*
 * Links the choice of a payment method to running the payment. payWithDialog shows a PayDialog and
 * maps the chosen id to a PayType. It then asks the caller's fetchOrder for order data through an
 * Observer, extracts PayParameters, and hands them to payOnline. payOnline looks up that type's
 * PayStrategy in mapPay and runs it inside a coroutine. getPaymentMethods and getWxAppId both read
 * the payment_method.json asset.
 */
@file:JvmName("PayStrategyKt")

package cn.welverex.lzm.common.pay

import android.content.Context

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer

import cn.welverex.lzm.common.R
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.PayParameters
import cn.welverex.lzm.common.data.bean.PaymentMethod
import cn.welverex.lzm.common.pay.ali.AliPay
import cn.welverex.lzm.common.pay.wx.WeiXinPay
import cn.welverex.lzm.common.util.ResUtil
import cn.welverex.lzm.common.util.TipManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger

import java.io.IOException
import java.io.InputStreamReader
import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.essentials.io.IoUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * 支付类型与支付策略的对应关系
 */
private val mapPay by lazy {
    // Lazy, so both strategy instances are fetched on the first payOnline call; a type missing
    // from this map makes payOnline report failure.
    mapOf(
            PayType.A_LI to AliPay.getInstance(),
            PayType.WE_CHAT to WeiXinPay.getInstance()
    )
}

/**
 * 线上付钱
 */
fun payOnline(activity: FragmentActivity, type: PayType, parameters: PayParameters, payResult: PayResult) {
    // GlobalScope.launch uses Dispatchers.Default, so payOrder is called off the main thread.
    GlobalScope.launch {
        // With no strategy for the type, the elvis branch launches a child on Dispatchers.Main, so
        // the failure callback runs on the UI thread.
        mapPay[type]?.payOrder(WeakReference(activity), parameters, payResult) ?: launch(Dispatchers.Main) {
            payResult.invoke(false, null, "没有找到你想要使用的支付方式")
        }
    }

}

/**
 * @param activity 发起支付的页面
 * @param biz 判断由哪种业务调取支付
 * @param fetchOrder (payMethodId, resultObserver)
 *                   根据选择的支付方式获取支付参数，结果通过resultObserver返回
 */
fun <T> payWithDialog(activity: FragmentActivity, biz: String, fetchOrder: (payMethodId: Int, resultObserver: Observer<Resource<T>>) -> Unit, payResult: PayResult): PayDialog {
    // The Observer holds only this weak reference, so a late fetch result does not keep the
    // activity alive.
    val activityTmp = WeakReference(activity)
    return PayDialog(activity, biz).apply {
        setItemSelectedListener(object : PayDialog.OnItemSelectedListener {
            override fun onItemSelected(item: Int) {
                // Close-icon sentinel: reported as a failure with an empty message and code -1,
                // which lets callers tell a cancel from an error.
                if (item == Integer.MIN_VALUE) {
                    payResult.invoke(false, null, "", -1)
                    return
                }
                // For example, 20 gives A_LI and 10 gives WE_CHAT; any other id gives null, which
                // shows an error dialog without calling payResult.
                val payType = PayType.values().firstOrNull { item == it.payCode }
                Logger.e("payWithDialog payType=$payType")

                if (payType == null) {
                    TipManager.showDialog(activity, ResUtil.str(R.string.dialog_tip_title), "获取支付信息出错")
                    return
                }
                fetchOrder.invoke(item, Observer {
                    // If the activity has been collected, the result is dropped and payResult is
                    // never called.
                    val activityT = activityTmp.get() ?: return@Observer
                    // States other than Success and Failure fall into the empty else, so the
                    // observer waits for a later emission.
                    when (it.state) {
                        ResourceState.Success -> {
                            val data = it.data
                            // Map data is re-serialised through Gson to read its "payParameters"
                            // entry as PayParameters; a missing entry yields null.
                            val payParameters = if (data is Map<*, *>) {
                                val gson = Gson()
                                data["payParameters"]?.let { gson.fromJson(gson.toJson(it), PayParameters::class.java) }
                            } else if (data is PayParameters) {
                                data
                            } else null

                            if (payParameters == null) {
                                TipManager.showDialog(activityT, ResUtil.str(R.string.dialog_tip_title), "获取支付信息出错")
                                payResult.invoke(false, null, "获取支付信息出错")
                                return@Observer
                            }
                            // Success runs the strategy for the payType chosen in the dialog, on
                            // the activity still alive at this point.
                            payOnline(activityT, payType, payParameters, payResult)
                        }
                        ResourceState.Failure -> {
                            // Forwards the resource's own message and code.
                            payResult.invoke(false, null, it.message, it.code)
                        }
                        else -> {
                        }
                    }
                })
            }
        })
        // show triggers onCreate, which loads the list; the listener is already set by then.
        show()
    }
}

/**
 * 获取支付方式
 */
@Throws(IOException::class, JSONException::class)
fun getPaymentMethods(context: Context, biz: String): List<PaymentMethod> {
    val gsonOr = Gson()
    // Reads the whole asset on each call with nothing cached; readAllCharsAndClose also closes the
    // reader.
    val fStr = IoUtils.readAllCharsAndClose(InputStreamReader(context.resources.assets.open("payment_method.json")))
    val jsonObject = JSONObject(fStr)
    // biz names a top-level JSON array, and a missing key throws JSONException. The array is
    // turned back into a string so Gson can parse it, with the TypeToken keeping the
    // List<PaymentMethod> element type.
    return gsonOr.fromJson(jsonObject.getJSONArray(biz).toString(), object : TypeToken<List<PaymentMethod>>() {}.type)

}

/**
 * 返回在payment_method.json中的wxId
 */
fun getWxAppId(context: Context): String {
    val fStr = IoUtils.readAllCharsAndClose(InputStreamReader(context.resources.assets.open("payment_method.json")))
    // Reads the same asset and takes its top-level "wxId" string; getString throws JSONException
    // when the key is absent.
    return JSONObject(fStr).getString("wxId")
}
