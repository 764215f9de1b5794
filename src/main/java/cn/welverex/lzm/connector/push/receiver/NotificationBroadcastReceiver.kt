/*
 * Handles taps on push notifications. A broadcast is ignored unless it carries a PushMessage
 * extra, a type extra of 0 and the notification_clicked action. A valid tap is logged as an event,
 * then the message is marked read and stored through PushServiceHelper. After that, jump picks the
 * destination page from the message's type and kinds fields.
 */
package cn.welverex.lzm.connector.push.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.connector.LifeCycleInjector
import cn.welverex.lzm.connector.push.PushServiceHelper
import cn.welverex.lzm.connector.push.entity.PushMessage
import cn.welverex.lzm.connector.route.RouterJumpUtil
import cn.welverex.lzm.connector.util.EventCollectUtil

import java.io.Serializable

/**
 * Notification 广播接收
 */

class NotificationBroadcastReceiver: BroadcastReceiver() {
    companion object {
        //通知
        const val TYPE = "type"
    }

    override fun onReceive(context: Context?, intent: Intent) {

        val action = intent.action
        val msgStr: Serializable? = intent.getSerializableExtra("PushMessage")
        val message = msgStr as? PushMessage
        // A missing type extra reads as -1, so only broadcasts that explicitly set type to 0 pass
        // the check below.
        val type: Int = intent.getIntExtra(TYPE, -1)
        if (context == null || action == null || message == null || type != 0) {
            return
        }
        if ("notification_clicked" != action) {
            return
        }
        EventCollectUtil.onEventValue(context, "push_message_lookover", message.id)

        //消息设置为已读
        message.isRead = true
        // putMsg overwrites receiverPhone with the current user's phone before storing the
        // message.
        PushServiceHelper.putMsg(message)

        jump(context, message)

    }

    /**
     * 跳转
     */
    private fun jump(context: Context?, pushMessage: PushMessage) {
        // 没有 Activity 时先打开首页
        if (LifeCycleInjector.activityCount == 0) {
            // With no activity open, the index page is opened first with CLEAR_TOP so the
            // target page lands above it.
            val postcard = ARouterUtil.aRouter.build("/scaffold/index")
            postcard.withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            postcard.navigation(context)
        }

        // The checks run in this order, so type 2 takes priority over kinds. For example, a type 2
        // message of kinds 4 still opens order detail, with isLunchPay false.
        if (pushMessage.type == 2) {
            ARouterUtil.navigation(context, "/ec/OrderDetailActivity", "orderId", pushMessage.orderId, "isLunchPay", false)
            return
        }

        // A kinds 4 message is handled by the shared banner routing instead of the cases below.
        if (pushMessage.kinds == 4) {
            jumpDetail(context, pushMessage)
            return
        }

        // Types 16 and 17 are checked before kinds 1 and 2. For example, a type 16 message of
        // kinds 1 opens the auth page, not the message list.
        if (pushMessage.type == 16) {
            //实名认证消息
            if (context != null) {
                ARouterUtil.aRouter.build("/user/UserAuthActivity")
                    .withSerializable("message", pushMessage)
                    .navigation(context)
            }
        } else if (pushMessage.type == 17) {
            //生成访客码，去核验
            if (context != null) {
                ARouterUtil.aRouter.build("/ts/VerifyVisitActivity")
                    .withSerializable("message", pushMessage)
                    .navigation(context)
            }
        } else if (pushMessage.kinds == 1) {
            // With a null context these branches open nothing, while the final fallback passes the
            // context straight through.
            if (context != null) {
                ARouterUtil.aRouter.build("/user/MsgListActivity")
                    .withInt("msgKinds", 1)
                    .navigation(context)
            }
        } else if (pushMessage.kinds == 2) {
            if (context != null) {
                ARouterUtil.aRouter.build("/user/MsgListActivity")
                    .withInt("msgKinds", 2)
                    .navigation(context)
            }
        } else {
            // Any other kinds value, including 0, falls back to the message center.
            ARouterUtil.navigation(context, "/user/MsgCenterActivity")
        }
    }

    /**
     * 跳转到通知详情
     */
    private fun jumpDetail(context: Context?, pushMessage: PushMessage?) {
        // jump always passes a non-null message here; a null message would go to the message
        // center.
        if (pushMessage == null) {
            ARouterUtil.navigation(context, "/user/MsgCenterActivity")
            return
        }
        // The message is converted to a banner entry, so the banner jump logic decides where it
        // leads.
        val entity = pushMessage.toBannerInfo()
        RouterJumpUtil.onBannerJump(context, entity)
    }
}
