/*
 * Wraps the cloud push SDK behind the AliPushService interface. The companion's initCloudChannel
 * starts the SDK and registers the device, and the outcome is kept in a shared flag that isOnline
 * reports. Message storage calls go straight to PushDb on the caller's thread. Adding, removing
 * and notifying observers is posted as Handler messages to the main looper, so the observer list
 * is only touched on the main thread, in the order the requests were posted.
 */
package cn.welverex.lzm.push.ali

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.os.Message

import cn.welverex.lzm.common.route.PushPath
import cn.welverex.lzm.common.util.AppUtils
import cn.welverex.lzm.connector.push.ali.AliPushMessage
import cn.welverex.lzm.connector.push.ali.AliPushObserver
import cn.welverex.lzm.connector.push.ali.AliPushService

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.orhanobut.logger.Logger

import java.lang.ref.WeakReference

@Route(path = PushPath.A_LI_PUSH_SERVICE_IMPL)
class AliPushServiceImpl : AliPushService {

    companion object {
        private val TAG = AliPushServiceImpl::class.java.simpleName

        /**
         * Set by the SDK register callback: true on success, and reset to false on failure. It
         * stays false until the first callback arrives.
         */
        private var register = false

        // region cloud channel
        fun initCloudChannel(application: Application) {
            createNotificationChannel(application)
            PushServiceFactory.init(application)
            val pushService = PushServiceFactory.getCloudPushService()
            // Registration is asynchronous, so register can still be false right after
            // initCloudChannel returns.
            pushService.register(application, object : CommonCallback {
                override fun onSuccess(response: String?) {
                    register = true
                    Logger.d("$TAG initCloudChannel init success info=$response")
                }

                override fun onFailed(errorCode: String?, errorMessage: String?) {
                    register = false
                    Logger.e("$TAG initCloudChannel init failed errorCode=$errorCode errorMessage=$errorMessage")
                }
            })
            // The SDK log level depends on whether this is a debug build.
            if (AppUtils.isDebug()) {
                pushService.setLogLevel(2)
            } else {
                pushService.setLogLevel(-1)
            }
            // Meta-data is read once and shared by every channel registration. Each registration
            // that needs keys skips itself when they are missing.
            val appInfo = application.packageManager.getApplicationInfo(application.packageName, PackageManager.GET_META_DATA)
            registerXiaomiChannel(application, appInfo)
            registerHuaweiChannel(application, appInfo)
            registerOppoChannel(application, appInfo)
            registerMeizuChannel(application, appInfo)
            registerVivoChannel(application, appInfo)
            registerGcmChannel(application, appInfo)
        }
        // endregion

    }

    /**
     * The handler holds only a weak reference to this service, so pending messages do not keep it
     * alive.
     */
    private val myHandler = MyHandler(this)

    /**
     * These values are carried in Message.what and pick the branch in MyHandler.handleMessage.
     */
    private object Code {
        const val ADD_OBSERVER = 1
        const val REMOVE_OBSERVER = 2
        const val NOTIFY_OBSERVER = 3
    }

    /**
     * Only addO, removeO and notifyO touch this list, and MyHandler is their only caller, so it is
     * only used on the main thread.
     */
    private val observers = mutableListOf<AliPushObserver>()

    override fun init(context: Context) {
    }

    /**
     * Read from the SDK on every access instead of being cached.
     */
    override val clientId: String? get() {
        val pushService = PushServiceFactory.getCloudPushService()
        return pushService.deviceId
    }

    override val isOnline: Boolean get() {
        return register
    }


    /**
     * Storage calls run synchronously on the caller's thread, unlike the observer calls, which are
     * posted.
     */
    override fun queryMessages(): List<AliPushMessage> {
        return PushDb.queryMessages()
    }

    override fun queryUnReadMessages(): List<AliPushMessage> {
        return PushDb.queryUnReadMessages()
    }

    override fun insertMessage(message: AliPushMessage) {
        PushDb.insertMessage(message)
    }

    override fun insertMessages(messages: List<AliPushMessage>) {
        PushDb.insertMessages(messages)
    }

    override fun deleteMessage(message: AliPushMessage) {
        PushDb.deleteMessage(message)
    }

    override fun deleteMessages(messages: List<AliPushMessage>) {
        PushDb.deleteMessages(messages)
    }

    override fun clearMessage() {
        PushDb.clearMessage()
    }


    // Observer changes and notifications are all applied on the main thread
    private class MyHandler(service: AliPushServiceImpl) : Handler(Looper.getMainLooper()) {
        private val reference = WeakReference(service)
        override fun handleMessage(msg: Message) {
            // If the service has been collected, the message is dropped.
            val service = reference.get() ?: return
            when (msg.what) {
                Code.ADD_OBSERVER -> {
                    // A message whose obj is not an observer is ignored.
                    val aliPushObserver = msg.obj as? AliPushObserver ?: return
                    service.addO(aliPushObserver)
                }
                Code.REMOVE_OBSERVER -> {
                    val aliPushObserver = msg.obj as? AliPushObserver ?: return
                    service.removeO(aliPushObserver)
                }
                Code.NOTIFY_OBSERVER -> {
                    // The notification type travels in arg1, as set by notify.
                    service.notifyO(msg.arg1)
                }
            }
        }
    }

    /**
     * The observer is added later, when the main looper handles the message. A notify posted
     * afterwards from the same thread still reaches it, because messages are handled in order.
     */
    override fun addObserver(observer: AliPushObserver) {
        val message = myHandler.obtainMessage()
        message.what = Code.ADD_OBSERVER
        message.obj = observer
        myHandler.sendMessage(message)
    }

    private fun addO(observer: AliPushObserver) {
        // Duplicates are ignored, so adding an observer twice and removing it once leaves it
        // unregistered.
        if (observers.contains(observer)) {
            return
        }
        observers.add(observer)
    }

    override fun removeObserver(observer: AliPushObserver) {
        val message = myHandler.obtainMessage()
        message.what = Code.REMOVE_OBSERVER
        message.obj = observer
        myHandler.sendMessage(message)

    }

    /**
     * Removing an observer that was never added does nothing.
     */
    private fun removeO(observer: AliPushObserver) {
        if (observers.contains(observer)) {
            observers.remove(observer)
        }
    }

    override fun notify(type: Int) {
        val message = myHandler.obtainMessage()
        message.what = Code.NOTIFY_OBSERVER
        message.arg1 = type
        myHandler.sendMessage(message)
    }

    private fun notifyO(type: Int) {
        // An observer that calls removeObserver inside aliPushNotify only posts a message, so the
        // list is not changed while this loop runs.
        observers.forEach {
            it.aliPushNotify(type)
        }
    }
}
