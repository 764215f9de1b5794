package cn.welverex.sbp.ui.mine

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.util.dp2px
import cn.welverex.sbp.R

/**
 * Thin line under every contact row but the last, inset from the left by 15dp.
 */
class ContactItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private val lineHeight = 1
    private val inset = context.dp2px(15)
    private val paint = Paint().apply { color = ContextCompat.getColor(context, R.color.c8) }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val pos = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        if (pos in 0 until count - 1) outRect.set(0, 0, 0, lineHeight)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val count = parent.adapter?.itemCount ?: 0
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val pos = parent.getChildAdapterPosition(child)
            if (pos < 0 || pos >= count - 1) continue
            val top = child.bottom.toFloat()
            c.drawRect((parent.paddingLeft + inset).toFloat(), top, (parent.width - parent.paddingRight).toFloat(), top + lineHeight, paint)
        }
    }
}
