/*
 * Provides two helpers for app notifications: a check that asks NotificationManagerCompat whether
 * they are enabled, and a launcher for the system settings page where the user can change that.
 */
package cn.welverex.sbp.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat

/**
 * Whether the user allows this app's notifications.
 */
fun areNotificationsEnabled(context: Context): Boolean =
    NotificationManagerCompat.from(context).areNotificationsEnabled()

/**
 * Opens the system page of this app's notification settings, or its details page where that page
 * cannot be opened.
 */
fun openNotifications(activity: Activity) {
    val intent = Intent()
    try {
        // From API level O, the per-app notification page takes the package as an extra; older
        // levels only offer the app details page, addressed by a package: uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
        } else {
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.fromParts("package", activity.packageName, null)
        }
        activity.startActivity(intent)
    } catch (e: Exception) {
        // If the first page cannot start, the app details page is tried instead. This second start
        // is outside the try, so its exception reaches the caller.
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.data = Uri.fromParts("package", activity.packageName, null)
        activity.startActivity(intent)
    }
}
