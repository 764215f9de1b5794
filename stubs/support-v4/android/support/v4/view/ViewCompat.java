/*
 * Stand-in for the Android Support Library's android.support.v4.view.ViewCompat, which no
 * reachable registry serves. The served SmartRefreshLayout 2.0.6 kernel (built against the support
 * library) calls only isNestedScrollingEnabled, which hands on to androidx.
 */
package android.support.v4.view;

import android.view.View;

public class ViewCompat {

    protected ViewCompat() {
    }

    public static boolean isNestedScrollingEnabled(View view) {
        return androidx.core.view.ViewCompat.isNestedScrollingEnabled(view);
    }
}
