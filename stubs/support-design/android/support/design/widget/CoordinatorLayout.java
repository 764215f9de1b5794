/*
 * Stand-in for the Design Support Library's android.support.design.widget.CoordinatorLayout, which
 * no reachable registry serves. The served SmartRefreshLayout 2.0.6 kernel (built against the
 * support library) only tests views with "instanceof" against it; nothing here is ever one.
 */
package android.support.design.widget;

public abstract class CoordinatorLayout {
    private CoordinatorLayout() {
    }
}
