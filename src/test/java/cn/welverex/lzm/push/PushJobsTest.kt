/*
 * Checks the Ali push path from three entry points: a notification handed straight to
 * MyMessageReceiver, a vendor-channel click that opens PopupPushActivity, and the lab screen's
 * push test button. Each test first clears the messages PushUtils keeps, so that counts start from
 * zero. It then checks what the entry left behind: the unread count, the stored message's fields
 * and, for the observer, the type it was told.
 */
package cn.welverex.lzm.push

import android.content.Intent
import android.view.View
import android.widget.EditText
import cn.welverex.cloud_push.PopupPushActivity
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.common.lab.NotificationTestActivity
import cn.welverex.lzm.connector.push.ali.AliPushObserver
import cn.welverex.lzm.connector.push.ali.AliPushService
import cn.welverex.lzm.push.ali.MyMessageReceiver
import cn.welverex.lzm.scaffold.ui.MainActivity
import cn.welverex.sbp.Host
import cn.welverex.sbp.utils.PushUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Jobs of the Ali push channel: a delivered push is kept and counted; a vendor-channel click opens the app. */
@RunWith(RobolectricTestRunner::class)
class PushJobsTest {

    @Test
    fun aPushDeliveredToTheReceiverIsStoredCountedUnreadAndToldToTheObservers() {
        PushUtils.clearMessage()
        val told = mutableListOf<Int>()
        // The observer records every type it is told, so the list shows both how many notices were
        // sent and of which type.
        PushUtils.addObserver(object : AliPushObserver {
            override fun aliPushNotify(type: Int) {
                told.add(type)
            }
        })
        Host.idle()

        // The extras arrive as a string map, and the ticketId entry becomes the stored message's
        // ticketId.
        MyMessageReceiver().onNotification(Host.app, "巡更异常", "3号楼东门未打卡",
            mapOf("type" to "37", "ticketId" to "T-9", "currentTime" to "1700000000000"))
        Host.idle()

        assertEquals(listOf(AliPushService.NEW_MESSAGE), told)
        assertEquals(1, PushUtils.unReadNum())
        // single requires exactly one unread message in the watch list.
        val watch = PushUtils.watchUnReadMessage().single()
        assertEquals(listOf("巡更异常", "3号楼东门未打卡", "T-9"), listOf(watch.title, watch.content, watch.ticketId))
    }

    @Test
    fun aVendorChannelClickOpensThePopupWhichKeepsThePushAndStartsTheApp() {
        PushUtils.clearMessage()
        val click = Intent(Host.app, PopupPushActivity::class.java)
            .putExtra("title", "新派工单")
            .putExtra("summary", "2号楼电梯报修")
            .putExtra("extraMap", JSONObject(mapOf("type" to "32", "detailId" to "D-1")).toString())
        val popup = Robolectric.buildActivity(PopupPushActivity::class.java, click).setup().get()
        // Polls for up to 5 s for the popup to finish itself.
        val end = System.currentTimeMillis() + 5000
        while (!popup.isFinishing && System.currentTimeMillis() < end) Host.settle(100)

        assertTrue(popup.isFinishing)
        // The kept push appears as the only unread message in the order list.
        val order = PushUtils.orderUnReadMessages().single()
        assertEquals(listOf("新派工单", "D-1"), listOf(order.title, order.detailId))
        // The popup starts the main screen as it finishes.
        assertEquals(MainActivity::class.java.name, shadowOf(Host.app).nextStartedActivity.component!!.className)
    }

    @Test
    fun theLabsPushTestGoesThroughTheReceiverAsADeliveredPush() {
        PushUtils.clearMessage()
        val lab = Robolectric.buildActivity(NotificationTestActivity::class.java).setup().get()

        lab.findViewById<EditText>(R.id.pushContent).setText("测试推送")
        // The button passes the typed content through the receiver and confirms with a custom
        // toast.
        lab.findViewById<View>(R.id.btnPushTest).performClick()
        Host.idle()

        assertTrue(ShadowToast.showedCustomToast("已成功转入推送服务处理", R.id.tvContent))
        assertEquals(1, PushUtils.unReadNum())
    }
}
