/*
 * Stand-in for the Umeng share SDK's com.umeng.socialize.weixin.view.WXCallbackActivity, which no
 * registry serves: the base of the app's WeChat callback screen (WXEntryActivity), which handles
 * the WeChat intents itself. A plain Activity.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;

/**
 * Adds nothing to Activity, whereas Umeng's class passes each WeChat callback intent on to its
 * share handler.
 */
public class WXCallbackActivity extends Activity {
}
