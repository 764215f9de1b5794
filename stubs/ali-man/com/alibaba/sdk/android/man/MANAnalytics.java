/*
 * Stand-in for Alibaba's Mobile Analytics (MAN) SDK, com.alibaba.sdk.android.man, which no
 * registry serves: set-up, user account calls and the default tracker. All of them do nothing.
 */
package com.alibaba.sdk.android.man;

import android.app.Application;
import android.content.Context;

public class MANAnalytics {

    private final MANTracker defaultTracker = new MANTracker();

    MANAnalytics() {
    }

    public void turnOnDebug() {
    }

    public void init(Application application, Context context) {
    }

    public MANTracker getDefaultTracker() {
        return defaultTracker;
    }

    public void userRegister(String userNick) {
    }

    public void updateUserAccount(String userNick, String userId) {
    }
}
