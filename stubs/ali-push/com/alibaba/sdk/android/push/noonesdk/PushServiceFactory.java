// Stand-in for Ali cloud push's PushServiceFactory (com.alibaba.sdk.android.push.noonesdk), an unserved vendor SDK (plain: no
// Ali server is reached; registering after init answers success with a device id made here, kept for the process).
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.UUID;

public class PushServiceFactory {

    private static final PlainCloudPushService SERVICE = new PlainCloudPushService();

    public static void init(Context context) {
        SERVICE.initialized = true;
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }

    private static class PlainCloudPushService implements CloudPushService {
        volatile boolean initialized;
        private String deviceId;
        private int logLevel;
        private String soundFilePath;

        @Override
        public synchronized void register(Context context, CommonCallback callback) {
            if (!initialized) {
                callback.onFailed("NOT_INITIALIZED", "PushServiceFactory.init was not called");
                return;
            }
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString().replace("-", "");
            }
            callback.onSuccess(deviceId);
        }

        @Override
        public synchronized String getDeviceId() {
            return deviceId;
        }

        @Override
        public void setLogLevel(int level) {
            logLevel = level;
        }

        @Override
        public void setNotificationSoundFilePath(String path) {
            // Only stored. No notification plays this sound here, unlike the SDK, which uses the
            // file for its notifications.
            soundFilePath = path;
        }
    }
}
