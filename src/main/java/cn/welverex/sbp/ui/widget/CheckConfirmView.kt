/*
 * Keeps a bottom bar in step with a CheckBaseAdapter. bindAdapter hooks the adapter's checkNotify,
 * so every check change calls refresh. refresh redraws the confirm text, its enabled state and the
 * select-all icon from checkNum and dataSize.
 */
package cn.welverex.sbp.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.welverex.lzm.common.util.toDrawable
import cn.welverex.sbp.R
import cn.welverex.sbp.adapter.CheckBaseAdapter

/**
 * 底部全选与确定栏：全选切换所有行，确定按钮显示已选数并在未选时不可用
 */
class CheckConfirmView(context: Context, attr: AttributeSet? = null) : LinearLayout(context, attr) {

    private var adapter: CheckBaseAdapter<*>? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.sbp_layout_check_confirm, this, true)
        findViewById<LinearLayout>(R.id.llCheckAll).setOnClickListener {
            adapter?.apply {
                // This toggles: with 2 of 5 rows checked it calls allCheck(true), and with 5 of 5
                // it calls allCheck(false). An empty list counts as all checked, so it gets
                // allCheck(false).
                allCheck(checkNum() != dataSize)
            }
            refresh()
        }
    }

    fun setConfirmListener(listener: () -> Unit) {
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener { listener() }
    }

    fun bindAdapter(adapter: CheckBaseAdapter<*>) {
        this.adapter = adapter
        // Replaces any checkNotify the adapter already had, so only the bar bound last follows it.
        adapter.checkNotify = { refresh() }
        refresh()
    }

    private fun refresh() {
        // Without an adapter both counts are 0, which gives "确定(0/0)" and a disabled button.
        val checkNum = adapter?.checkNum() ?: 0
        val dataSize = adapter?.dataSize ?: 0
        findViewById<TextView>(R.id.tvConfirm).apply {
            text = "确定($checkNum/$dataSize)"
            isEnabled = checkNum > 0
        }
        // An empty list never shows the checked icon, even though 0 equals 0.
        findViewById<ImageView>(R.id.ivCheck).setImageDrawable(
            if (dataSize > 0 && checkNum == dataSize) R.drawable.connector_svg_signed.toDrawable(context, R.color.c1)
            else R.mipmap.lzm_icon_qj_fxk_mr.toDrawable(context)
        )
    }
}
