/*
 * Declares bind, which MyBaseAdapter calls to fill a row with one item.
 */
package cn.welverex.sbp.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class MyBaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(t: T)
}
