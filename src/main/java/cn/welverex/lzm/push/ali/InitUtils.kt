/*
 * Holds helpers that start the cloud push SDK, set up the notification sound or channel, and
 * register extra vendor push channels from the app's manifest meta-data. init runs the same steps
 * as AliPushServiceImpl.initCloudChannel, but it reports the register result to a caller-supplied
 * block instead of a flag. The internal register functions and createNotificationChannel are
 * shared by both paths. Most register functions read two meta-data keys, strip a fixed prefix and
 * return early when either value is null or blank.
 */
package cn.welverex.lzm.push.ali

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build

import cn.welverex.lzm.common.util.AppUtils

import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.alibaba.sdk.android.push.register.GcmRegister
import com.alibaba.sdk.android.push.register.MeizuRegister
import com.alibaba.sdk.android.push.register.MiPushRegister
import com.alibaba.sdk.android.push.register.OppoRegister
import com.alibaba.sdk.android.push.register.VivoRegister
import com.orhanobut.logger.Logger

private const val TAG = "PushServiceInit"

/**
 * block runs once per SDK callback. On success it gets (true, response, null). On failure it gets
 * (false, errorCode, errorMessage), so the second argument then holds the error code.
 */
fun init(application: Application, block: (success: Boolean, info: String?, errMsg: String?) -> Unit) {
    createNotificationChannel(application)
    PushServiceFactory.init(application)
    val pushService = PushServiceFactory.getCloudPushService()
    pushService.register(application, object : CommonCallback {
        override fun onSuccess(response: String?) {
            block.invoke(true, response, null)
        }

        override fun onFailed(errorCode: String?, errorMessage: String?) {
            block.invoke(false, errorCode, errorMessage)
        }
    })
    if (AppUtils.isDebug()) {
        pushService.setLogLevel(2)
    } else {
        pushService.setLogLevel(-1)
    }
    val appInfo = application.packageManager.getApplicationInfo(application.packageName, PackageManager.GET_META_DATA)
    registerXiaomiChannel(application, appInfo)
    registerHuaweiChannel(application, appInfo)
    registerOppoChannel(application, appInfo)
    registerMeizuChannel(application, appInfo)
    registerVivoChannel(application, appInfo)
    registerGcmChannel(application, appInfo)
}

internal fun registerXiaomiChannel(application: Application, appInfo: ApplicationInfo?) {
    // removePrefix strips the prefix only when it is present. For example, the prefix followed by
    // 12345 gives 12345, while a plain 12345 passes through unchanged.
    val miAppId = appInfo?.metaData?.getString("com.xiaomi.push.client.app_id")?.removePrefix("xiaomi_")
    val miAppKey = appInfo?.metaData?.getString("com.xiaomi.push.client.app_key")?.removePrefix("xiaomi_")
    // A null appInfo or missing meta-data makes both values null, so registration is skipped. Both
    // keys must be present and non-blank.
    if (miAppId.isNullOrBlank() || miAppKey.isNullOrBlank()) {
        return
    }
    Logger.d(TAG, "正在注册小米推送服务...")
    MiPushRegister.register(application.applicationContext, miAppId, miAppKey)
}

/**
 * Registers without reading any meta-data, so it is attempted on every call.
 */
internal fun registerHuaweiChannel(application: Application, appInfo: ApplicationInfo?) {
    Logger.d(TAG, "正在注册华为推送服务...")
    HuaWeiRegister.register(application)
}

internal fun registerOppoChannel(application: Application, appInfo: ApplicationInfo?) {
    // Uses the same prefix stripping and skip rule as the first vendor channel, with key and
    // secret.
    val oppoAppKey = appInfo?.metaData?.getString("com.oppo.push.client.app_key")?.removePrefix("oppo_")
    val oppoAppSecret = appInfo?.metaData?.getString("com.oppo.push.client.app_secret")?.removePrefix("oppo_")
    if (oppoAppKey.isNullOrBlank() || oppoAppSecret.isNullOrBlank()) {
        return
    }
    Logger.d(TAG, "正在注册Oppo推送服务...")
    OppoRegister.register(application.applicationContext, oppoAppKey, oppoAppSecret)
}

internal fun registerMeizuChannel(application: Application, appInfo: ApplicationInfo?) {
    val mzAppId = appInfo?.metaData?.getString("com.meizu.push.client.app_id")?.removePrefix("meizu_")
    val mzAppKey = appInfo?.metaData?.getString("com.meizu.push.client.app_key")?.removePrefix("meizu_")
    if (mzAppId.isNullOrBlank() || mzAppKey.isNullOrBlank()) {
        return
    }
    Logger.d(TAG, "正在注册魅族推送服务...")
    MeizuRegister.register(application.applicationContext, mzAppId, mzAppKey)
}

/**
 * Registers without reading meta-data, using only the application context.
 */
internal fun registerVivoChannel(application: Application, appInfo: ApplicationInfo?) {
    Logger.d(TAG, "正在注册VIVO推送服务...")
    VivoRegister.register(application.applicationContext)
}

internal fun registerGcmChannel(application: Application, appInfo: ApplicationInfo?) {
    // Uses a sender id and an application id, with the same prefix stripping and skip rule as the
    // other keyed channels.
    val gcmSenderId = appInfo?.metaData?.getString("com.gcm.push.send_id")?.removePrefix("gcm_")
    val gcmApplicationId = appInfo?.metaData?.getString("com.gcm.push.app_id")?.removePrefix("gcm_")
    if (gcmSenderId.isNullOrBlank() || gcmApplicationId.isNullOrBlank()) {
        return
    }
    Logger.d(TAG, "正在注册Gcm推送服务...")
    GcmRegister.register(application.applicationContext, gcmSenderId, gcmApplicationId)
}

/**
 * Below API 26 there are no notification channels, so the sound is set on the SDK as a raw
 * resource URI and the function returns. From 26 on, the sound has to be attached to a channel
 * instead.
 */
internal fun createNotificationChannel(application: Application) {
    // 只有当手机SDK在Android 8.0或之上时才执行
    if (Build.VERSION.SDK_INT < 26) {
        PushServiceFactory.getCloudPushService().setNotificationSoundFilePath("android.resource://${application.packageName}/${R.raw.alicloud_notification_sound}")
        return
    }
    // If the system service is not a NotificationManager, the function returns without creating a
    // channel.
    val notificationManager = application.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager?
            ?: return
    // The channel id ticket_notify is fixed. The system keeps the settings of an existing channel,
    // so later calls with this id do not change its sound or importance.
    val channel = NotificationChannel(
            "ticket_notify",
            "工单通知",
            NotificationManager.IMPORTANCE_HIGH)
    channel.enableLights(true)
    channel.enableVibration(true)

    // Marks the sound as a notification sonification, so it plays as a notification sound.
    val attribution = AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .build()
    channel.setSound(Uri.parse("android.resource://${application.packageName}/${R.raw.alicloud_notification_sound}"), attribution)
    notificationManager.createNotificationChannel(channel)
}
