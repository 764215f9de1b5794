/*
 * Gathers app-wide helpers on one object: version-string comparison, module and package lookups,
 * network and notification checks, clipboard copy, and navigation back to the "/scaffold/index"
 * route through ARouterUtil. isDebug reads the ModuleInfo that getAppModuleInfo gets from an
 * ARouter service. If that service does not resolve, both methods return their fallback. Several
 * helpers default to BaseApp.instance() for a context, so they need the application instance to
 * exist first. jump2Lab keeps its tap state in view tags, so each view counts its own taps.
 */
package cn.welverex.lzm.common.util

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.view.View

import androidx.core.app.NotificationManagerCompat

import cn.welverex.lzm.common.BaseApp
import cn.welverex.lzm.common.R
import cn.welverex.lzm.common.connector.IModuleInfoProvider
import cn.welverex.lzm.common.connector.StartUpConfig
import cn.welverex.lzm.common.data.bean.ModuleInfo

import com.alibaba.android.arouter.facade.Postcard

object AppUtils {
    const val WE_CHAT = "com.tencent.mm"

    /**
     * 请填写完整的支付宝包名
     */
    const val ALI_PAY = ""


    /**
     * 比较版本号的大小,前者大则返回一个正数,后者大返回一个负数,相等则返回0
     */
    fun versionCompare(ver1: String, ver2: String): Int {
        // Equal strings return 0 before any splitting.
        if (ver1 == ver2) {
            return 0
        }
        val va1 = ver1.split(".")
        val va2 = ver2.split(".")
        // 取最小长度值
        val length = kotlin.math.min(va1.size, va2.size)
        var diff = 0
        for (i in 0 until length) {
            diff = when {
                compareSegment(va1[i], va2[i]) > 0 -> {
                    1
                }
                compareSegment(va1[i], va2[i]) < 0 -> {
                    -1
                }
                else -> {
                    0
                }
            }
            // The first segment that differs decides the result, and later segments are not read.
            if (diff != 0) {
                break
            }
        }
        return diff
    }

    /**
     * Numeric segments compare as Long values, so "10" outranks "9". If either side is not a plain
     * number, such as "2b", both fall back to String ordering.
     */
    private fun compareSegment(a: String, b: String): Int {
        val x = a.toLongOrNull()
        val y = b.toLongOrNull()
        return if (x != null && y != null) x.compareTo(y) else a.compareTo(b)
    }

    fun isDebug(): Boolean {
        val appModuleInfo = getAppModuleInfo()
        // Returns false when no ModuleInfo is obtained.
        return appModuleInfo?.let {
            it.debug
        } ?: run {
            false
        }
    }

    fun getAppModuleInfo(): ModuleInfo? {
        // Looks up the provider by route path on every call. When navigation yields null, the
        // method returns null.
        val appModuleInfo = ARouterUtil.navigation("/common_service/app_version_service") as IModuleInfoProvider?
        return appModuleInfo?.let {
            it.readModuleInfo()
        } ?: run {
            null
        }
    }

    /**
     * 判断是否安装目标应用
     *
     * @param pkgName 目标应用安装后的包名
     * @return 是否已安装目标应用
     */
    fun isPkgInstall(activity: Context?, pkgName: String): Boolean {
        // A null context gives a null list and the result false. Otherwise the installed-package
        // list is scanned for an exact name match.
        val packages: List<PackageInfo>? = activity?.packageManager?.getInstalledPackages(0)
        var packageInfo: PackageInfo?
        if (packages != null) {
            for (i in packages.indices) {
                packageInfo = packages.get(i)
                if (packageInfo.packageName == pkgName) {
                    return true
                }
            }
        }
        return false
    }

    fun isNetworkConnected(context: Context = BaseApp.instance()): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Returns false both when there is no active network and when one exists but is not
        // connected.
        val info = manager.activeNetworkInfo
        return info != null && info.isConnected
    }

    fun getVersionName(): String? {
        var versionName: String? = null
        // Reads the versionName of the app's own package. A NameNotFoundException is swallowed,
        // and null is returned.
        try {
            val pm = BaseApp.instance().packageManager
            val packageInfo = pm.getPackageInfo(BaseApp.instance().packageName, 0)
            versionName = packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
        }

        return versionName
    }

    fun getTopActivity(): Activity? {
        // Returns null when BaseApp holds no top-activity reference or its get() returns null.
        return BaseApp.instance().topActivity?.get()
    }

    /**
     * 退出到Main
     */
    fun finishAllActivity(context: Context) {
        // CLEAR_TOP removes the activities above an existing index screen. The "exit" extra is
        // left for that screen to act on.
        ARouterUtil.getARouter().build("/scaffold/index")
            .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .withBoolean("exit", true)
            .navigation(context)
    }

    /**
     * 返回首页,可传入回调以进行跳转
     */
    fun toMainAty(context: Context, block:(Postcard) -> Unit = {}) {
        ARouterUtil.getARouter().build("/scaffold/index")
            .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .apply {
                block.invoke(this)
            }
            .navigation(context)
    }

    /**
     * 复制到剪切板
     */
    fun copyClip(context: Context, label: String = "welverex", data: String, name: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        // If the clipboard service cannot be obtained, a failure toast is shown and nothing is
        // copied.
        if (clipboard == null) {
            TipManager.showToast(context, "复制失败")
            return
        }
        clipboard.setPrimaryClip(ClipData.newPlainText(label, data))
        // The toast shows the name argument, not the copied data.
        val tip = "${name}已复制"
        TipManager.showToast(context, tip)
    }

    /**
     * 连击跳转实验室
     */
    fun jump2Lab(view: View, labClickCount: Int = 6) {
        // Replaces any click listener already set on the view.
        view.setOnClickListener {
            var currentTime = System.currentTimeMillis()
            // The last tap time and the tap count are stored in view tags. A stored time of 0
            // marks a fresh sequence.
            var lastTime = (view.getTag(R.id.view_click_time) as? Long) ?: 0L
            var count = (view.getTag(R.id.view_click_count) as? Int) ?: 0
            var currentCount = 0
            // With the default of 6, seven taps that are each under 1000 ms apart trigger jumpLab.
            // Taps one to six store counts 1 to 6, and the seventh goes past the limit.
            if (currentTime - lastTime < 1000 || lastTime == 0L) {
                count++
                if (count <= labClickCount) {
                    currentCount = count
                } else {
                    StartUpConfig.impl.jumpLab()
                    // Storing time 0 and count 0 resets the sequence, so the next tap counts as 1.
                    currentTime = 0L
                }
            } else {
                // 间隔过长,重新计数
                currentTime = 0L
            }
            // A slow tap is not counted. It only clears the state, so the tap after it starts the
            // count at 1.
            view.setTag(R.id.view_click_time, currentTime)
            view.setTag(R.id.view_click_count, currentCount)
        }
    }

    fun isNotificationListenerEnabled(context: Context): Boolean {
        // Reports whether notifications are enabled for this app as a whole.
        val notificationManagerCompat = NotificationManagerCompat.from(context)
        return notificationManagerCompat.areNotificationsEnabled()
    }
}
