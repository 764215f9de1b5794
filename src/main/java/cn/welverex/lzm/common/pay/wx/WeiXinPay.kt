/*
 * Pays orders through WeChat, using one lazily created shared instance whose flow spans two calls.
 * payOrder saves the weak activity reference, parameters and callback in fields. It then sends a
 * request built by WeChatPayUtil through an API object from getWxPayAPI, or shows a dialog if
 * WeChat is not installed. The result arrives later through payResult(errorCode), which reads
 * those saved fields. It must therefore follow payOrder, and a second order placed before the
 * first result replaces the first order's callback.
 */
package cn.welverex.lzm.common.pay.wx

import android.content.Context
import androidx.fragment.app.FragmentActivity
import cn.welverex.lzm.common.R
import cn.welverex.lzm.common.data.bean.PayParameters
import cn.welverex.lzm.common.pay.PayResult
import cn.welverex.lzm.common.pay.PayStrategy
import cn.welverex.lzm.common.pay.PayType
import cn.welverex.lzm.common.util.AppUtils
import cn.welverex.lzm.common.util.ResUtil
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.WeChatPayUtil
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.IOException
import java.io.InputStreamReader
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.essentials.io.IoUtils
import org.json.JSONException
import org.json.JSONObject

class WeiXinPay private constructor() : PayStrategy {
    /**
     * These fields are written by payOrder and read by onSuccess and onError; they stay null until
     * the first order.
     */
    private var reference: WeakReference<FragmentActivity>? = null
    private var parameters: PayParameters? = null
    private var payResult: PayResult? = null

    companion object {
        @get:JvmName("lazyInstance")
        private val instance: WeiXinPay by lazy {
            WeiXinPay()
        }

        fun getInstance(): WeiXinPay {
            return instance
        }

        @JvmStatic
        fun getWxPayAPI(activity: Context?): IWXAPI {
            // If the asset cannot be read or has no "wxId", the exception is only printed, and the
            // API is still created and registered with appId unchanged.
            var appId = ""
            try {
                val reader = InputStreamReader(activity!!.resources.assets.open("payment_method.json"))
                val content = IoUtils.readAllCharsAndClose(reader)
                appId = JSONObject(content).getString("wxId")
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            val wxapi = WXAPIFactory.createWXAPI(activity, appId, false)
            wxapi.registerApp(appId)
            return wxapi
        }
    }

    override fun payOrder(
        reference: WeakReference<FragmentActivity>,
        parameters: PayParameters,
        payResult: PayResult,
    ) {
        // If the activity is gone, the fields keep the previous order's values.
        val activity = reference.get() ?: return
        this.reference = reference
        this@WeiXinPay.parameters = parameters
        this@WeiXinPay.payResult = payResult
        if (AppUtils.isPkgInstall(activity, "com.tencent.mm")) {
            getWxPayAPI(activity).sendReq(WeChatPayUtil.buildReq(parameters))
        } else {
            // No callback is invoked on this path, so the caller receives no result.
            GlobalScope.launch(Dispatchers.Main) {
                TipManager.showDialog(activity, ResUtil.str(R.string.dialog_tip_title), ResUtil.str(R.string.we_chat_not_install))
            }
        }
    }

    fun payResult(errorCode: Int) {
        GlobalScope.launch(Dispatchers.Main) {
            parameters?.paytype = PayType.WE_CHAT.payCode.toString()
            // Codes other than 0, -1 and -2 match no branch and produce no callback. For example,
            // -2 reports false with pay_cancel.
            when (errorCode) {
                0 -> onSuccess(ResUtil.str(R.string.pay_success))
                -1 -> onError(ResUtil.str(R.string.pay_failed))
                -2 -> onError(ResUtil.str(R.string.pay_cancel))
            }
        }
    }

    private fun onSuccess(msg: String) {
        // The callback is skipped if the activity was collected or payOrder never stored a
        // reference.
        reference?.get() ?: return
        payResult?.invoke(true, parameters, msg)
    }

    private fun onError(msg: String) {
        reference?.get() ?: return
        payResult?.invoke(false, parameters, msg)
    }
}
