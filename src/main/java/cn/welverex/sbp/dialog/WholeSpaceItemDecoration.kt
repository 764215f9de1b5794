/*
 * Adds a fixed gap below the last item of a RecyclerView, or above the first item when top is
 * true. The gap is given in dp and converted to pixels once. Other items, and every item when the
 * adapter is null, get the default offsets.
 */
package cn.welverex.sbp.dialog

import android.content.Context
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.util.dp2px

class WholeSpaceItemDecoration(context: Context, height: Int = 200, val top: Boolean = false) : RecyclerView.ItemDecoration() {

    private val space = context.dp2px(height)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val pos: Int = parent.getChildAdapterPosition(view)
        val adapter = parent.adapter
        adapter?.let {
            if (top && it.itemCount > 0 && pos == 0) {
                outRect.set(0, space, 0, 0)
                return
            }
            var count = 0
            // With a single item, count stays 0, so item 0 is both first and last. For example,
            // with 5 items the gap goes under position 4.
            if (it.itemCount > 1) {
                count = it.itemCount - 1
            }
            if (count == pos) {
                outRect.set(0, 0, 0, space)
                return
            }
        }
        super.getItemOffsets(outRect, view, parent, state)
    }
}
