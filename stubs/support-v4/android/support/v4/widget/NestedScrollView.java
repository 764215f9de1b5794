/*
 * Stand-in for the Android Support Library's android.support.v4.widget.NestedScrollView, which no
 * reachable registry serves. The served SmartRefreshLayout 2.0.6 kernel (built against the support
 * library) tests views with "instanceof" against it and then calls fling(int); nothing here is ever
 * one, so the method is only declared.
 */
package android.support.v4.widget;

public abstract class NestedScrollView {
    private NestedScrollView() {
    }

    public abstract void fling(int velocityY);
}
