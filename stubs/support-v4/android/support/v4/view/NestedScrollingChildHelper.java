/*
 * Stand-in for the Android Support Library's android.support.v4.view.NestedScrollingChildHelper,
 * which no reachable registry serves. The served SmartRefreshLayout 2.0.6 kernel (built against the
 * support library) creates one per layout; every method it calls is inherited from androidx.
 */
package android.support.v4.view;

import android.view.View;

public class NestedScrollingChildHelper extends androidx.core.view.NestedScrollingChildHelper {

    public NestedScrollingChildHelper(View view) {
        super(view);
    }
}
