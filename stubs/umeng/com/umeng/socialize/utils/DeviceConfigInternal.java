/*
 * Stand-in for the Umeng share SDK's com.umeng.socialize.utils.DeviceConfigInternal, which no
 * registry serves. The app reads its static "context" field; this stand-in fills it with the
 * application context each time UMConfigure or UMShareAPI is given a context.
 */
package com.umeng.socialize.utils;

import android.content.Context;

public class DeviceConfigInternal {

    /** The application context, once the Umeng SDK has been initialised; null before that. */
    public static Context context;

    private DeviceConfigInternal() {
    }
}
