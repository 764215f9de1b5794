/*
 * Stand-in for the Umeng common SDK (com.umeng.commonsdk.UMConfigure), which no registry serves.
 * Only the calls this app makes are declared; they send nothing anywhere. Initialising records the
 * application context where the Umeng share utilities expose it (DeviceConfigInternal.context).
 */
package com.umeng.commonsdk;

import android.content.Context;

import com.umeng.socialize.utils.DeviceConfigInternal;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private UMConfigure() {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void preInit(Context context, String appKey, String channel) {
        rememberContext(context);
    }

    public static void init(Context context, String appKey, String channel, int deviceType,
            String pushSecret) {
        rememberContext(context);
    }

    /** Points DeviceConfigInternal.context at the application context of the one given. */
    private static void rememberContext(Context context) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        DeviceConfigInternal.context = app != null ? app : context;
    }
}
