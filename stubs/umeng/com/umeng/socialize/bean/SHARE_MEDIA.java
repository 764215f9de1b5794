/*
 * Stand-in for the Umeng share SDK's com.umeng.socialize.bean.SHARE_MEDIA, which no registry
 * serves: only the platforms this app shares to.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}
