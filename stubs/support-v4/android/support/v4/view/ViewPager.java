/*
 * Stand-in for the Android Support Library's android.support.v4.view.ViewPager, which no reachable
 * registry serves. The served SmartRefreshLayout 2.0.6 kernel (built against the support library)
 * only tests views with "instanceof" against it; nothing here is ever one.
 */
package android.support.v4.view;

public abstract class ViewPager {
    private ViewPager() {
    }
}
