/*
 * A placeholder menu row that draws nothing and shows no title, only sizing itself to take almost
 * no space.
 */
package cn.welverex.lzm.connector.menu.adapter.viewholder

import android.view.View
import android.view.ViewGroup

import cn.welverex.lzm.connector.menu.bean.MenuBean

class EmptyMenuViewHolder(itemView: View) : MenuBaseViewHolder(itemView) {
    override fun bind(menu: MenuBean) {
        // Position 0 gets a 1-pixel height and every other position gets 0, both full width with
        // margins cleared.
        itemView.layoutParams =
            (if (menu.position == 0) ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1) else ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0
            ))
                .apply {
                    setMargins(0, 0, 0, 0)
                }
    }

    override fun showTitle(menu: MenuBean) {

    }
}
