// Stand-in for Ali cloud push's CloudPushService (com.alibaba.sdk.android.push), an unserved vendor SDK: the push channel's client.
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {
    void register(Context context, CommonCallback callback);

    String getDeviceId();

    void setLogLevel(int level);

    void setNotificationSoundFilePath(String path);
}
