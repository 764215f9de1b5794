/*
 * Receives WeChat SDK callbacks in an activity shrunk to a 1×1 window at the top-left. onCreate
 * builds the API with the id from getWxAppId, registers it, and passes the launching intent to
 * handleIntent, which calls back into onResp. onNewIntent does the same for intents delivered to
 * an existing instance. onResp reacts only to send-message results: it shows a toast on errCode -3
 * and then closes. Requests from WeChat are ignored.
 */
package cn.welverex.sbp.wxapi

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.widget.Toast
import cn.welverex.lzm.common.pay.getWxAppId
import cn.welverex.lzm.common.util.TipManager
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.socialize.weixin.view.WXCallbackActivity

class WXEntryActivity : WXCallbackActivity(), IWXAPIEventHandler {

    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val window = window
        // The 1×1 window at 0,0 keeps this activity from visibly covering the screen while it
        // handles the callback.
        window.setGravity(Gravity.LEFT or Gravity.TOP)
        val lp = window.attributes
        lp.x = 0
        lp.y = 0
        lp.height = 1
        lp.width = 1
        window.attributes = lp

        api = WXAPIFactory.createWXAPI(this, getWxAppId(this), false)
        api?.registerApp(getWxAppId(this))
        try {
            // When the SDK cannot handle the intent, the activity closes instead of staying open
            // with nothing to do.
            if (api?.handleIntent(intent, this) == false) {
                finish()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls return this intent rather than the launching one.
        setIntent(intent)
        api!!.handleIntent(intent, this)
    }

    override fun onReq(baseReq: BaseReq) {

    }

    override fun onResp(baseResp: BaseResp?) {
        if(baseResp == null){
            return
        }
        // Responses to other commands return here without calling finish.
        if (ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX != baseResp.type) {
            return
        }
        Log.d("SHARE", "Type:" + baseResp.type + " Code:" + baseResp.errCode)
        // -3 is treated as a failed share; every other code closes the activity silently.
        if (baseResp.errCode == -3) {
            // 分享失败
            TipManager.showToast(this, "分享失败", Toast.LENGTH_SHORT)
        }
        finish()
    }
}
