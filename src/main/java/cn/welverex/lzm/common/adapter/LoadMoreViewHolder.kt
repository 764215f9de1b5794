/*
 * Binds the footer row of an auto-loading list: views are found once in itemView, then loading and
 * noMore set the text and pass false or true respectively to ViewUtil.showView for both dividing
 * lines.
 */
package cn.welverex.lzm.common.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.R
import cn.welverex.lzm.common.util.ViewUtil

/**
 * 自动加载列表
 */
class LoadMoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val tvText: TextView = itemView.findViewById(R.id.tvText)
    val dividingLine1: View
    val dividingLine2: View

    /**
     * Each id must exist in itemView's layout, because these fields are declared non-null.
     */
    init {
        this.dividingLine1 = itemView.findViewById(R.id.dividingLine1)
        this.dividingLine2 = itemView.findViewById(R.id.dividingLine2)
    }

    fun loading(text: String) {
        ViewUtil.showView(dividingLine1, false)
        ViewUtil.showView(dividingLine2, false)
        tvText.text = text
    }

    fun noMore(text: String) {
        ViewUtil.showView(dividingLine1, true)
        ViewUtil.showView(dividingLine2, true)
        tvText.text = text
    }
}
