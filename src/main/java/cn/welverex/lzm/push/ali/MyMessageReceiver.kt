/*
 * Handles cloud push callbacks. Each received notification is stored in PushDb, and observers are
 * notified with type 1 through the push service looked up by route. For one type value, a sound
 * also plays if the voice setting allows it. Opening a notification parses its extras JSON and,
 * based on "type", routes to one of three detail screens, passing an id taken from the extras. The
 * remaining callbacks only log or do nothing.
 */
package cn.welverex.lzm.push.ali

import android.content.Context
import android.content.Intent
import android.util.Log

import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.connector.push.ali.AliPushMessage
import cn.welverex.lzm.connector.push.ali.AliPushService
import cn.welverex.util.playStartMp3

import com.alibaba.sdk.android.push.MessageReceiver
import com.alibaba.sdk.android.push.notification.CPushMessage
import com.orhanobut.logger.Logger

import org.json.JSONException
import org.json.JSONObject

class MyMessageReceiver : MessageReceiver() {
    companion object {
        private val TAG = MyMessageReceiver::class.java.simpleName
    }

    /**
     * Resolved on first use. If the route lookup returns null or something that is not an
     * AliPushService, this is null and notify is skipped.
     */
    private val pushImpl by lazy {
        ARouterUtil.navigation("/push/AliPushServiceImpl") as? AliPushService
    }


    override fun onMessage(context: Context?, msg: CPushMessage?) {
        Logger.d(TAG, "onMessage p1=$msg")
    }

    override fun onNotification(context: Context?, title: String?, summary: String?, extras: Map<String, String>?) {
        Logger.d(TAG, "onNotification p1=$title p2=$summary p3=$extras")

        // The message is stored before observers are notified, so observers that query PushDb in
        // response already see it.
        AliPushMessage().apply {
            setTitle(title)
            setContent(summary)
            setMap(extras)
            PushDb.insertMessage(this)
            pushImpl?.notify(1)
            // The sound plays only when the extras type is "32". The voice setting defaults to
            // true when it has never been saved.
            if (getMap()?.get("type") == "32") {
                SpAccessor.getBool("sbp_sign_voice_key", true)
                        .takeIf { it }?.run {
                            context?.playStartMp3(R.raw.the_repair_order, null)
                        }
            }
        }

    }


    override fun onNotificationOpened(context: android.content.Context?, title: String?, summary: String?, extraMap: String?) {
        Logger.d("===========onNotification p1=$title p2=$summary p3=$extraMap")
        Log.e(TAG, "onNotificationOpened: ")
        // The extras arrive as a JSON string. Null or malformed input ends handling here.
        val jsonObject = try {
            JSONObject(extraMap ?: return)
        } catch (e: JSONException) {
            return
        }
        // optString gives an empty string if "type" is absent.
        val type = jsonObject.optString("type")

        // Types "37" and "33" open their screens with CLEAR_TOP and pass ticketId under "id_key".
        // Type "32" passes detailId under "order_sn_key" with no flags. Any other type does
        // nothing.
        if ("37" == type) {
            // get returns the raw JSON value and toString turns it into text, so the number 105
            // becomes "105".
            var ticketId = jsonObject.get("ticketId").toString()
            // With a null context nothing is opened.
            if (context != null) {
                ARouterUtil.getARouter()
                        .build("/sbp/PatrolDetailAty")
                        .apply {
                            withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            withString("id_key", ticketId)
                            navigation(context)
                        }
            }
        }else if("33" == type){
            var ticketId = jsonObject.get("ticketId").toString()
            if (context != null) {
                ARouterUtil.getARouter()
                    .build("/sbp/InspectDetailAty")
                    .apply {
                        withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        withString("id_key", ticketId)
                        navigation(context)
                    }
            }
        }else if("32" == type){
            // Unlike the other two branches, this navigation adds no activity flags.
            var detailId = jsonObject.get("detailId").toString()
            if (context != null) {
                ARouterUtil.getARouter()
                        .build("/sbp/SbpOrderDetailAty")
                        .withString("order_sn_key", detailId)
                        .navigation(context)
            }
        }
    }

    override fun onNotificationClickedWithNoAction(context: android.content.Context?, title: String?, summary: String?, extraMap: String?) {
    }

    override fun onNotificationReceivedInApp(context: android.content.Context?, title: String?, summary: String?, extraMap: MutableMap<String, String>?, openType: Int, openActivity: String?, openUrl: String?) {
    }

    override fun onNotificationRemoved(context: android.content.Context?, messageId: String?) {
    }

}
