/*
 * Stand-in for the Android Support Library's android.support.v4.app.ActivityCompat, which no
 * reachable registry serves (Gradle's Jetifier would rewrite the reference to androidx).
 * ARouter 1.5.2's _ARouter calls the two static methods below to start routed activities; they
 * hand on to androidx.core, which does the same thing.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ActivityCompat {

    protected ActivityCompat() {
    }

    /** Starts an activity for a result, with optional launch options. */
    public static void startActivityForResult(Activity activity, Intent intent, int requestCode,
            Bundle options) {
        androidx.core.app.ActivityCompat.startActivityForResult(activity, intent, requestCode, options);
    }

    /** Starts an activity, with optional launch options. */
    public static void startActivity(Context context, Intent intent, Bundle options) {
        androidx.core.content.ContextCompat.startActivity(context, intent, options);
    }
}
