package cn.welverex.lzm.common.widget

import android.view.View

/**
 * 拖拽关闭大图时的回调
 *
 * An abstract class rather than an interface, so callers subclass it with `object :
 * DragChangedListener() { ... }` and override only what they need.
 */
abstract class DragChangedListener {

    /**
     * Called on every step of a drag and of the spring back after it.
     *
     * @param changedView the view being dragged
     * @param scale       1 when the view is in place, falling towards 0 the further it is dragged;
     *                    callers use it as the alpha of the page behind
     */
    open fun onViewPositionChanged(changedView: View?, scale: Float) {
    }

    /**
     * Called when a drag far enough to close is released.
     *
     * @return true when the release was handled (the page closes); false lets the view spring
     * back into place
     */
    open fun onViewReleased(): Boolean = false
}
