/*
 * Stand-in for the Android Support Library's android.support.v4.content.ContextCompat, which no
 * reachable registry serves. The served SmartRefreshLayout 2.0.6 kernel and classics header/footer
 * (built against the support library) call only getColor, which hands on to androidx.
 */
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    protected ContextCompat() {
    }

    public static int getColor(Context context, int id) {
        return androidx.core.content.ContextCompat.getColor(context, id);
    }
}
