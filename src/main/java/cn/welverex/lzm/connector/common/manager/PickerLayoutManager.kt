/*
 * Lays items out as a LinearLayoutManager, then resizes the visible children by their distance to
 * the centre after each layout and scroll step. Its own onMeasure sizes the RecyclerView and sets
 * the end padding, which needs auto-measure turned off. The LinearSnapHelper attached with the
 * window settles each fling on one item. When scrolling stops, that item is looked up again and
 * passed to the listener.
 */
package cn.welverex.lzm.connector.common.manager

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import kotlin.math.min

/**
 * 滚轮选择器的LayoutManager: shows [visibleCount] items of the list (an odd number), the selected
 * one in the middle. Items shrink towards [scale] (and, with [isAlpha], fade as much) the further
 * they are from the middle; a scroll always ends with an item snapped to the middle, which is then
 * reported to the [OnSelectedViewListener].
 *
 * The RecyclerView is sized to [visibleCount] items and padded by half of the others on both ends, so
 * the first and the last item can reach the middle; [scrollToPosition] puts an item there.
 */
class PickerLayoutManager(
    context: Context,
    private val recyclerView: RecyclerView,
    orientation: Int,
    reverseLayout: Boolean,
    private val visibleCount: Int,
    private val scale: Float,
    private val isAlpha: Boolean
) : LinearLayoutManager(context, orientation, reverseLayout) {

    companion object {
        const val VERTICAL = RecyclerView.VERTICAL
        const val HORIZONTAL = RecyclerView.HORIZONTAL
    }

    fun interface OnSelectedViewListener {
        fun onSelectedView(view: View?, position: Int)
    }

    private val snapHelper = LinearSnapHelper()
    private var listener: OnSelectedViewListener? = null

    /** The size of one item along the scroll direction, known after the first measure. */
    private var itemSize = 0

    fun setOnSelectedViewListener(listener: OnSelectedViewListener?) {
        this.listener = listener
    }

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        // A RecyclerView takes one fling listener, so a layout manager set before this one must
        // have let go of it (see onDetachedFromWindow).
        snapHelper.attachToRecyclerView(view)
    }

    override fun onDetachedFromWindow(view: RecyclerView, recycler: RecyclerView.Recycler) {
        // Releasing the fling listener here lets another snap helper or layout manager attach to
        // the same RecyclerView later.
        snapHelper.attachToRecyclerView(null)
        super.onDetachedFromWindow(view, recycler)
    }

    /**
     * With auto-measure off, the RecyclerView's size comes from this onMeasure.
     */
    override fun isAutoMeasureEnabled(): Boolean = false

    override fun onMeasure(recycler: RecyclerView.Recycler, state: RecyclerView.State, widthSpec: Int, heightSpec: Int) {
        // With no items or a count of 0 or less there is nothing to size from, so the default
        // measure applies.
        if (state.itemCount == 0 || visibleCount <= 0) {
            super.onMeasure(recycler, state, widthSpec, heightSpec)
            return
        }
        // The first item gives the size of every item.
        val child = recycler.getViewForPosition(0)
        measureChildWithMargins(child, 0, 0)
        val params = child.layoutParams as RecyclerView.LayoutParams
        val childWidth = getDecoratedMeasuredWidth(child) + params.leftMargin + params.rightMargin
        val childHeight = getDecoratedMeasuredHeight(child) + params.topMargin + params.bottomMargin
        // The measured view goes back to the pool so a later layout can reuse it.
        recycler.recycleView(child)

        val vertical = orientation == RecyclerView.VERTICAL
        itemSize = if (vertical) childHeight else childWidth
        // Half the other items' space at each end: visibleCount 5 and itemSize 40 give edge 80 and
        // a height of 200. Item 0 is then centred at 80 + 20 = 100, the middle.
        val edge = itemSize * ((visibleCount - 1) / 2)
        if (vertical) {
            updatePadding(recyclerView.paddingLeft, edge, recyclerView.paddingRight, edge)
            // The cross axis follows the spec around the item plus padding; the main axis is fixed
            // at visibleCount items whatever the spec allows.
            setMeasuredDimension(
                chooseSize(widthSpec, childWidth + paddingLeft + paddingRight, minimumWidth),
                itemSize * visibleCount
            )
        } else {
            updatePadding(edge, recyclerView.paddingTop, edge, recyclerView.paddingBottom)
            setMeasuredDimension(
                itemSize * visibleCount,
                chooseSize(heightSpec, childHeight + paddingTop + paddingBottom, minimumHeight)
            )
        }
    }

    private fun updatePadding(left: Int, top: Int, right: Int, bottom: Int) {
        // Items in the padded ends must still draw, or the neighbours of the middle item would be
        // cut off.
        recyclerView.clipToPadding = false
        // Padding is set only when a value differs, so repeated measure passes don't keep setting
        // it again.
        if (recyclerView.paddingLeft != left || recyclerView.paddingTop != top ||
            recyclerView.paddingRight != right || recyclerView.paddingBottom != bottom
        ) {
            recyclerView.setPadding(left, top, right, bottom)
        }
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        super.onLayoutChildren(recycler, state)
        // Scaling after every layout and scroll step keeps each item's size in step with its
        // current position.
        scaleChildren()
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        val scrolled = super.scrollVerticallyBy(dy, recycler, state)
        scaleChildren()
        return scrolled
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        val scrolled = super.scrollHorizontallyBy(dx, recycler, state)
        scaleChildren()
        return scrolled
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            // With no children there is no snap view, and nothing is reported.
            val view = snapHelper.findSnapView(this) ?: return
            listener?.onSelectedView(view, getPosition(view))
        }
    }

    /**
     * Scales (and fades) each item by its distance from the middle: full size in the middle,
     * [scale] at the ends of the shown items and beyond.
     */
    private fun scaleChildren() {
        val vertical = orientation == RecyclerView.VERTICAL
        val middle = if (vertical) height / 2f else width / 2f
        // Half the span of visibleCount items; before the first measure itemSize is 0, so half the
        // view size is used instead.
        val reach = if (itemSize > 0) itemSize * visibleCount / 2f else middle
        // A view not yet laid out has zero size; returning here avoids a division by zero.
        if (reach <= 0f) return
        for (i in 0 until childCount) {
            val child = getChildAt(i) ?: continue
            val childMiddle = if (vertical) {
                (getDecoratedTop(child) + getDecoratedBottom(child)) / 2f
            } else {
                (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f
            }
            // With middle 100 and reach 100, an item centred at 180 gives fraction 0.8; scale 0.6
            // then gives factor 1 − 0.4 × 0.8 = 0.68.
            val fraction = min(1f, abs(childMiddle - middle) / reach)
            val factor = 1f - (1f - scale) * fraction
            child.scaleX = factor
            child.scaleY = factor
            // Alpha takes the same factor, so with scale 0.6 the farthest items sit at 60%
            // opacity.
            if (isAlpha) child.alpha = factor
        }
    }
}
