/*
 * Reserves a gap after each RecyclerView item in getItemOffsets and paints it in onDraw. Both use
 * the same isLast and orientation checks, so the painted strip covers exactly the reserved space.
 * Orientation comes from a LinearLayoutManager; any other layout manager is treated as vertical.
 */
package cn.welverex.lzm.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * 列表间距: a gap of [space] px after every item but the last, filled with [colorRes]; below each
 * item in a vertical list, to its right in a horizontal one.
 */
class SpacesItemDecoration(context: Context, private val space: Int, @ColorRes colorRes: Int) :
    RecyclerView.ItemDecoration() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, colorRes)
        style = Paint.Style.FILL
    }

    private fun isHorizontal(parent: RecyclerView) =
        (parent.layoutManager as? LinearLayoutManager)?.orientation == RecyclerView.HORIZONTAL

    private fun isLast(view: View, parent: RecyclerView): Boolean {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        // A view with no adapter position, such as one being removed, counts as last and gets no
        // gap. With 5 items, position 4 is last.
        return position == RecyclerView.NO_POSITION || position >= count - 1
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (isLast(view, parent)) {
            outRect.set(0, 0, 0, 0)
        } else if (isHorizontal(parent)) {
            outRect.set(0, 0, space, 0)
        } else {
            outRect.set(0, 0, 0, space)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // There is nothing to paint for a zero gap or a fully transparent colour.
        if (space <= 0 || paint.alpha == 0) return
        val horizontal = isHorizontal(parent)
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (isLast(child, parent)) continue
            val params = child.layoutParams as RecyclerView.LayoutParams
            if (horizontal) {
                // The strip starts after the item's right margin: with space 16, a child ending at
                // 200 with no margin gets a fill from 200 to 216.
                val left = child.right + params.rightMargin
                c.drawRect(left.toFloat(), child.top.toFloat(), (left + space).toFloat(), child.bottom.toFloat(), paint)
            } else {
                val top = child.bottom + params.bottomMargin
                c.drawRect(child.left.toFloat(), top.toFloat(), child.right.toFloat(), (top + space).toFloat(), paint)
            }
        }
    }
}
