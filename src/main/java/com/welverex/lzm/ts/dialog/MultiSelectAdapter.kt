/*
 * Shows named options as text rows in a RecyclerView and flips an option's select flag when its
 * row is tapped. Each view holder gets the shared check drawable and the toggle listener, and
 * remembers its bound position so it can pass that position back on click. The toggle changes the
 * bean in dataList in place and rebinds only that row, so getSelectList reads the current flags
 * straight from the same list.
 */
package com.welverex.lzm.ts.dialog

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.util.dp2px
import com.welverex.lzm.ts.R

internal class MultiSelectAdapter(context: Context, private val dataList: List<MultiSelectBean>) :
    RecyclerView.Adapter<MultiSelectAdapter.MultiSelectViewHolder>() {
    /**
     * Nullable; if it is null, selected rows show no end mark.
     */
    val selectDrawable = ContextCompat.getDrawable(context, R.mipmap.ts_multi_selected)

    // Toggles the selection of the clicked item and refreshes only that row
    private val clickListener: (Int) -> Unit = {
        if (it < dataList.size) {
            with(dataList[it]) {
                select = !select
                notifyItemChanged(it, "change")
            }
        }
    }

    /**
     * Keeps list order and returns an empty list when nothing is selected.
     */
    fun getSelectList(): List<MultiSelectBean> {
        return dataList.filter { it.select }
    }

    class MultiSelectViewHolder(
        private val textView: TextView,
        private val selectDrawable: Drawable?,
        listener: (Int) -> Unit
    ) : RecyclerView.ViewHolder(textView) {
        /**
         * Stays -1 until the first bind, so the guard in the click handler ignores taps before
         * that.
         */
        private var pos = -1

        init {

            textView.setOnClickListener {
                if (pos < 0) return@setOnClickListener
                listener(pos)
            }
        }

        /**
         * The else branch clears the end drawable because holders are reused, and a recycled row
         * could otherwise keep the mark from an earlier selected bean.
         */
        fun bind(bean: MultiSelectBean, position: Int) {
            pos = position
            textView.text = bean.name
            if (bean.select) {
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null,
                    null,
                    selectDrawable,
                    null
                )
            } else {
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null,
                    null,
                    null,
                    null
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultiSelectViewHolder {
        val context = parent.context
        val textView = TextView(context)
        textView.layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        textView.setTextColor(ContextCompat.getColor(context, R.color.c12))
        val padding5 = dp2px(context, 5)
        textView.setPadding(0, padding5, 0, padding5)
        textView.setBackgroundResource(R.drawable.settings_item_selector)
        return MultiSelectViewHolder(textView, selectDrawable, clickListener)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: MultiSelectViewHolder, position: Int) {
        holder.bind(dataList[position], position)
    }

    /**
     * The "change" payload is not read here; the default adapter implementation forwards to the
     * two-argument bind, so the row is fully rebound.
     */
    override fun onBindViewHolder(holder: MultiSelectViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
    }
}
