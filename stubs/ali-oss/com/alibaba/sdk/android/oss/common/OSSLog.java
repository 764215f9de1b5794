/*
 * Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss), which no registry
 * serves: the SDK's log switch. enableLog turns on the SDK's own logging (printed to Logcat).
 */
package com.alibaba.sdk.android.oss.common;

import android.util.Log;

public class OSSLog {

    private static volatile boolean enabled;

    public static void enableLog() {
        enabled = true;
    }

    public static boolean isEnableLog() {
        return enabled;
    }

    public static void logDebug(String msg) {
        if (enabled) {
            Log.d("OSS-Android-SDK", msg);
        }
    }
}
