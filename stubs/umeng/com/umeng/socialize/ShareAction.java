/*
 * Stand-in for the Umeng share SDK's com.umeng.socialize.ShareAction, which no registry serves.
 * Only the calls this app makes are declared. share() does not reach any platform: it reports to
 * the listener the caller set, onStart and then onResult for the chosen platform, at once and on
 * the calling thread.
 */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMWeb media;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        UMShareListener l = listener;
        if (l == null) {
            return;
        }
        l.onStart(platform);
        l.onResult(platform);
    }
}
