// Stand-in for Ali cloud push's MessageReceiver (com.alibaba.sdk.android.push), an unserved vendor SDK (plain: there is no
// push channel to dispatch from, so a message reaches the app only when a caller hands it to these methods, as the SDK's
// dispatch does).
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public abstract void onMessage(Context context, CPushMessage message);

    public abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    public abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

    public abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);

    public abstract void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap,
                                                     int openType, String openActivity, String openUrl);

    public abstract void onNotificationRemoved(Context context, String messageId);
}
