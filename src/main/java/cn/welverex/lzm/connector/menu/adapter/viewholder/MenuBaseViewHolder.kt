/*
 * A base menu row: subclasses must bind a MenuBean and show its title, and the resume and pause
 * hooks do nothing unless overridden.
 */
package cn.welverex.lzm.connector.menu.adapter.viewholder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.connector.menu.bean.MenuBean

abstract class MenuBaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun showTitle(menu: MenuBean)
    abstract fun bind(menu: MenuBean)
    open fun resume() {}
    open fun pause() {}
}
