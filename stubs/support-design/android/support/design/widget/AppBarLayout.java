/*
 * Stand-in for the Design Support Library's android.support.design.widget.AppBarLayout, which no
 * reachable registry serves. The served SmartRefreshLayout 2.0.6 kernel (built against the support
 * library) tests the children of a CoordinatorLayout against it and adds an offset listener to
 * one that is; nothing here is ever one.
 */
package android.support.design.widget;

public abstract class AppBarLayout {
    private AppBarLayout() {
    }

    public void addOnOffsetChangedListener(OnOffsetChangedListener listener) {
    }

    public interface OnOffsetChangedListener {
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }
}
