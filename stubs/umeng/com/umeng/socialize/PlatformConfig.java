/*
 * Stand-in for the Umeng share SDK's com.umeng.socialize.PlatformConfig, which no registry serves.
 * Only the call this app makes is declared; the WeChat keys are kept but not used for anything.
 */
package com.umeng.socialize;

public class PlatformConfig {

    private static volatile String weixinAppId;
    private static volatile String weixinAppSecret;

    private PlatformConfig() {
    }

    public static void setWeixin(String appId, String appSecret) {
        weixinAppId = appId;
        weixinAppSecret = appSecret;
    }
}
