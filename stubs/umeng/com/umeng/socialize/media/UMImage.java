/*
 * Stand-in for the Umeng share SDK's com.umeng.socialize.media.UMImage, which no registry serves:
 * a share thumbnail given as a URL or as a drawable resource. It only holds what it was given.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final String url;
    private final int resId;

    public UMImage(Context context, String url) {
        this.url = url;
        this.resId = 0;
    }

    public UMImage(Context context, int resId) {
        this.url = null;
        this.resId = resId;
    }
}
