/*
 * Logs each broadcast it receives through Logger, keeping Wi-Fi state changes apart from any other
 * action.
 */
package com.welverex.lzm.ts.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager

import com.orhanobut.logger.Logger

/**
 * Registered by the Wi-Fi screen for connectivity and Wi-Fi state changes; it logs each change.
 */
class WifiStateReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // Wi-Fi state changes log the EXTRA_WIFI_STATE integer, or WIFI_STATE_UNKNOWN when it is
        // absent. Every other action, and a null intent, is logged as a network change.
        when (intent?.action) {
            WifiManager.WIFI_STATE_CHANGED_ACTION ->
                Logger.d("wifi state: " + intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN))
            else -> Logger.d("network change: " + intent?.action)
        }
    }
}
