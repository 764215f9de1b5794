/*
 * ARouter finds this service by its path. init has to run before pushTest, because pushTest reads
 * the stored context and the lateinit field throws while unset.
 */
package cn.welverex.lzm.push.ali

import android.content.Context

import cn.welverex.lzm.common.route.PushPath
import cn.welverex.lzm.connector.common.lab.service.NotificationService

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory

/**
 * The lab's push test: the push id is the push channel's device id, and a test push goes through
 * the app's receiver as a delivered notification does, so it is stored and its observers are told.
 */
@Route(path = PushPath.PUSH_TEST_SERVICE_IMPL)
class NotificationServiceImpl : NotificationService {

    private lateinit var context: Context

    override fun init(context: Context) {
        this.context = context
    }

    /**
     * A null device id from the cloud push service comes back as an empty string.
     */
    override fun getPushId(): String = PushServiceFactory.getCloudPushService().deviceId ?: ""

    override fun pushTest(content: String) {
        // A new receiver handles each test, titled with the make_notification string, with no
        // extras.
        MyMessageReceiver().onNotification(context, context.getString(cn.welverex.lzm.connector.R.string.make_notification), content, emptyMap())
    }
}
