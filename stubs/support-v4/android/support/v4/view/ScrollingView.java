/*
 * Stand-in for the Android Support Library's android.support.v4.view.ScrollingView, which no
 * reachable registry serves. The served SmartRefreshLayout 2.0.6 kernel (built against the support
 * library) only tests views with "instanceof" against it, so an empty marker is enough.
 */
package android.support.v4.view;

public interface ScrollingView {
}
