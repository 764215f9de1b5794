/*
 * Stand-in for Alibaba's Mobile Analytics (MAN) SDK, com.alibaba.sdk.android.man, which no
 * registry serves: the service handing out the analytics object.
 */
package com.alibaba.sdk.android.man;

public class MANService {

    private final MANAnalytics analytics = new MANAnalytics();

    MANService() {
    }

    public MANAnalytics getMANAnalytics() {
        return analytics;
    }
}
