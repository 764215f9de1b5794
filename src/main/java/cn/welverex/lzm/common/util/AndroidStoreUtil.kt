package cn.welverex.lzm.common.util

import android.content.Context
import android.content.Intent
import android.net.Uri

object AndroidStoreUtil {

    // 跳到手机的应用市场
    fun goStore(context: Context) {
        try {
            val localIntent = Intent(Intent.ACTION_VIEW)
            localIntent.data = Uri.parse(String.format("market://details?id=%s", context.packageName))
            // NEW_TASK lets startActivity work when context is not an activity.
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            localIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
            context.startActivity(localIntent)
        } catch (e: Exception) {
            TipManager.showToast(context, "您手机上没有Android应用市场")
            e.printStackTrace()
        }
    }

}
