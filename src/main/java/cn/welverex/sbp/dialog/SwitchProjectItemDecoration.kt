/*
 * Adds a bottom gap only under the last row of the project list.
 */
package cn.welverex.sbp.dialog

import android.content.Context
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.util.dp2px

/**
 * Spacing of the project list: the last row gets a gap below it so it is not flush against the
 * bottom of the dialog.
 */
class SwitchProjectItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

    /**
     * Converted to pixels once, when the decoration is built.
     */
    private val lastSpace = context.dp2px(20)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // A view being removed can report NO_POSITION (-1), which never equals count - 1, so it
        // gets no gap.
        val pos = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        // With an empty or missing adapter, count is 0 and no row is given a gap.
        if (count > 0 && pos == count - 1) outRect.set(0, 0, 0, lastSpace)
    }
}
