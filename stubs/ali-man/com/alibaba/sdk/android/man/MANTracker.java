/*
 * Stand-in for Alibaba's Mobile Analytics (MAN) SDK, com.alibaba.sdk.android.man, which no
 * registry serves: the tracker that sends a built hit. This one drops it.
 */
package com.alibaba.sdk.android.man;

import java.util.Map;

public class MANTracker {

    MANTracker() {
    }

    public void send(Map<String, String> hit) {
    }
}
