/*
 * Receives WeChat Pay results in an activity whose window is shrunk to 1×1 at the top-left. setup
 * sizes the window, sets the layout, and gets the API from WeiXinPay.getWxPayAPI. It then hands
 * the launching intent to handleIntent, which calls back into onResp, and onNewIntent repeats this
 * for later intents. onResp forwards the errCode of pay results to the WeiXinPay singleton and
 * closes the activity; other response types leave it open.
 */
package cn.welverex.sbp.wxapi

import android.content.Intent
import android.view.Gravity
import cn.welverex.lzm.common.pay.wx.WeiXinPay
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.sbp.R
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

class WXPayEntryActivity : BaseActivity(), IWXAPIEventHandler {

    private var wxApi: IWXAPI? = null

    override fun setup() {

        val window = window
        window.setGravity(Gravity.TOP or Gravity.LEFT)
        val lp = window.attributes
        lp.x = 0
        lp.y = 0
        lp.height = 1
        lp.width = 1
        window.attributes = lp
        setContentView(R.layout.activity_wxentry)
        wxApi = WeiXinPay.getWxPayAPI(this)

        try {
            // If the SDK cannot handle the intent the activity finishes; any exception, including
            // a null wxApi failing the !!, is printed and swallowed.
            if (!wxApi!!.handleIntent(intent, this)) {
                finish()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        wxApi?.handleIntent(intent, this)
    }

    override fun onReq(baseReq: BaseReq?) {

    }

    /**
     * 支付有回调通知，如果支付成功会 ERR_CODE = 0
     */
    override fun onResp(resp: BaseResp) {
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // The code is passed on unchanged, so WeiXinPay decides what 0 or any other value
            // means.
            WeiXinPay.getInstance().payResult(resp.errCode)
            finish()
        }
    }

}
