/*
 * Stand-in for Alibaba's Mobile Analytics (MAN) SDK, com.alibaba.sdk.android.man, which no
 * registry serves. Only the calls this app makes are declared; hits are dropped, nothing is sent.
 */
package com.alibaba.sdk.android.man;

public class MANServiceProvider {

    private static final MANService SERVICE = new MANService();

    private MANServiceProvider() {
    }

    public static MANService getService() {
        return SERVICE;
    }
}
