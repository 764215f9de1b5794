/*
 * Stand-in for the Umeng share SDK's com.umeng.socialize.UMShareAPI, which no registry serves.
 * Only the calls this app makes are declared. Shares finish at once in ShareAction, so there is no
 * pending share for onActivityResult to complete.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.utils.DeviceConfigInternal;

public class UMShareAPI {

    private static volatile UMShareAPI instance;

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        rememberContext(context);
        UMShareAPI api = instance;
        if (api == null) {
            synchronized (UMShareAPI.class) {
                if (instance == null) {
                    instance = new UMShareAPI();
                }
                api = instance;
            }
        }
        return api;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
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
