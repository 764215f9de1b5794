/*
 * Stand-in for the Android Support Library's android.support.v7.widget.RecyclerView, which no
 * reachable registry serves. The served SmartRefreshLayout 2.0.6 kernel (built against the support
 * library) tests views with "instanceof" against it and then calls fling(int, int); the app's lists
 * are androidx RecyclerViews, never this type, so the method is only declared.
 */
package android.support.v7.widget;

public abstract class RecyclerView {
    private RecyclerView() {
    }

    public abstract boolean fling(int velocityX, int velocityY);
}
