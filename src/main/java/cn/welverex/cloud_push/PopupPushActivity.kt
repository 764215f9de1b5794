/*
 * Handles a tap on a push system notification. It saves the notice's title, content and extra map
 * as a message through PushDb, asks the routed push service to notify, then starts the app's
 * launch activity and finishes itself.
 */
package cn.welverex.cloud_push

import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.connector.push.ali.AliPushMessage
import cn.welverex.lzm.connector.push.ali.AliPushService
import cn.welverex.lzm.push.ali.PushDb
import com.alibaba.sdk.android.push.AndroidPopupActivity
import com.orhanobut.logger.Logger
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PopupPushActivity : AndroidPopupActivity() {
    companion object {
        private val TAG: String = PopupPushActivity::class.java.simpleName
    }
    /**
     * Resolved on first use by router path. The safe cast gives null when the result is not an
     * AliPushService, and notify is then skipped.
     */
    private val pushImpl by lazy {
        ARouterUtil.navigation("/push/AliPushServiceImpl") as? AliPushService
    }
    override fun onSysNoticeOpened(p0: String?, p1: String?, p2: MutableMap<String, String>?) {
        Logger.d(
            TAG,
            "onSysNoticeOpened p0=$p0 p1=$p1 p2=$p2"
        )
        GlobalScope.launch {
            val message = AliPushMessage()
            message.title = p0
            message.content = p1
            message.map = p2
            PushDb.insertMessage(message)
            pushImpl?.notify(1)
            startActivity(packageManager.getLaunchIntentForPackage(packageName))
            finish()
        }

    }
}
