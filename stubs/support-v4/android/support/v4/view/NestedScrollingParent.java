/*
 * Stand-in for the Android Support Library's android.support.v4.view.NestedScrollingParent, which
 * no reachable registry serves. The served SmartRefreshLayout 2.0.6 kernel was built against the
 * support library (Gradle's Jetifier would rewrite it to androidx): its SmartRefreshLayout
 * implements this interface and tests views against it. It maps onto the androidx interface.
 */
package android.support.v4.view;

public interface NestedScrollingParent extends androidx.core.view.NestedScrollingParent {
}
