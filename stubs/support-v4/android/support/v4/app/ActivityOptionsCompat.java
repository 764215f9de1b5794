/*
 * Stand-in for the Android Support Library's android.support.v4.app.ActivityOptionsCompat, which
 * no reachable registry serves (Gradle's Jetifier would rewrite the reference to androidx).
 * ARouter 1.5.2's Postcard.withOptionsCompat only reads toBundle(); this app never builds one, so
 * the stand-in carries no options (a null bundle means "no options").
 */
package android.support.v4.app;

import android.os.Bundle;

public class ActivityOptionsCompat {

    protected ActivityOptionsCompat() {
    }

    /** The launch options as a bundle; this stand-in has none. */
    public Bundle toBundle() {
        return null;
    }
}
