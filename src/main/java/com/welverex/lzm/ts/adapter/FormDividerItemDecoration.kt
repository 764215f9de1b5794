/*
 * Draws a horizontal divider under form rows in a RecyclerView and reserves room for it.
 * getItemOffsets adds the divider's intrinsic height below every item except the last adapter item
 * and rows with id R.id.emptyContent. onDraw then paints mDivider into that gap for each visible
 * child except the last, skipping empty-content rows and the row just above one.
 */
package com.welverex.lzm.ts.adapter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.welverex.lzm.ts.R

import kotlin.math.roundToInt

class FormDividerItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private val mDivider: Drawable = ContextCompat.getDrawable(context, R.drawable.ts_form_item_divider)!!
    /**
     * Drawn with zero bounds where a divider is skipped, so it paints nothing.
     */
    private val translucentDivider: Drawable = ContextCompat.getDrawable(context, R.color.translucent)!!
    private val mBounds = Rect()

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.layoutManager == null) {
            return
        }
        // Saved and restored around the loop so the canvas state is left as it was.
        canvas.save()
        val left: Int
        val right: Int

        left = 0
        right = parent.width
        // Excludes the last visible child: with 5 children, indices 0 to 3 get a divider.
        val childCount = parent.childCount - 1
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            if (child.id == R.id.emptyContent){
                translucentDivider.setBounds(0, 0, 0, 0)
                translucentDivider.draw(canvas)
                continue
            }

            // No divider above an empty-content item
            val nextChild = if (i+1 >= parent.childCount) null else parent.getChildAt(i+1)
            if (nextChild != null && nextChild.id == R.id.emptyContent){
                translucentDivider.setBounds(0, 0, 0, 0)
                translucentDivider.draw(canvas)
                continue
            }

            parent.getDecoratedBoundsWithMargins(child, mBounds)
            // translationY keeps the divider with a row during item animations, and top makes it
            // fill the offset reserved in getItemOffsets.
            val bottom = mBounds.bottom + child.translationY.roundToInt()
            val top = bottom - mDivider.intrinsicHeight
            mDivider.setBounds(left, top, right, bottom)
            mDivider.draw(canvas)
        }
        canvas.restore()
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (view.id == R.id.emptyContent){
            outRect.set(0, 0, 0, 0)
            return
        }
        val position = parent.getChildAdapterPosition(view)
        // Position of the last item, or -1 when there is no adapter.
        val childCount = (parent.adapter?.itemCount ?: 0) - 1
        if (position == childCount){
            outRect.set(0, 0, 0, 0)
        }else{
            outRect.set(0, 0, 0, mDivider.intrinsicHeight)
        }
    }
}
