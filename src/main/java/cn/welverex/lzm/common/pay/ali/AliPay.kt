/*
 * Pays orders through the Alipay SDK, using one lazily created shared instance. payOrder starts a
 * coroutine on the main thread and hands the blocking SDK call to payResult, which runs it on the
 * Default dispatcher. The returned resultStatus is then turned into a localized message. Success
 * reports true to the callback; every other status shows a failure toast and reports false.
 */
package cn.welverex.lzm.common.pay.ali

import androidx.fragment.app.FragmentActivity
import cn.welverex.lzm.common.R
import cn.welverex.lzm.common.data.bean.PayParameters
import cn.welverex.lzm.common.pay.PayResult
import cn.welverex.lzm.common.pay.PayStrategy
import cn.welverex.lzm.common.pay.PayType
import cn.welverex.lzm.common.util.ResUtil
import cn.welverex.lzm.common.util.TipManager
import com.alipay.sdk.app.PayTask
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AliPay private constructor() : PayStrategy {

    companion object {
        @get:JvmName("lazyInstance")
        private val instance: AliPay by lazy {
            AliPay()
        }

        fun getInstance(): AliPay {
            return instance
        }
    }

    override fun payOrder(
        reference: WeakReference<FragmentActivity>,
        parameters: PayParameters,
        payResult: PayResult,
    ) {
        // If the activity has already been collected, the order is dropped with no callback at
        // all.
        val activity = reference.get() ?: return
        GlobalScope.launch(Dispatchers.Main) {
            val result = payResult(activity, parameters.sign ?: "")
            parameters.paytype = PayType.A_LI.payCode.toString()
            // Checked again after the SDK returns, because the user may have left the screen; if
            // it is gone, neither the toast nor the callback fires.
            val act = reference.get() ?: return@launch
            val msg: String
            // This stays true for every status except "9000", so the toast and the false callback
            // below run. For example, "6001" gives pay_failed.
            var def = true
            // "9000" is the only status that means the payment succeeded
            when (result["resultStatus"]) {
                "9000" -> {
                    def = false
                    payResult.invoke(true, parameters, ResUtil.str(R.string.pay_success))
                    msg = ResUtil.str(R.string.pay_success)
                }
                "6002" -> msg = ResUtil.str(R.string.pay_cancel)
                "8000" -> msg = ResUtil.str(R.string.pay_handling)
                "4000" -> msg = ResUtil.str(R.string.pay_cancel)
                "5000" -> msg = ResUtil.str(R.string.pay_cancel)
                "6001" -> msg = ResUtil.str(R.string.pay_failed)
                else -> msg = ResUtil.str(R.string.pay_unknown)
            }
            if (def) {
                TipManager.payResultToast(act, false, msg)
                payResult.invoke(false, parameters, msg)
            }
        }
    }

    /**
     * payV2 blocks until the user finishes paying, so it runs off the main thread; its result map
     * is what payOrder reads resultStatus from.
     */
    private suspend fun payResult(activity: FragmentActivity, payInfo: String): Map<String, String> = withContext(Dispatchers.Default) {
        PayTask(activity).payV2(payInfo, true)
    }
}
