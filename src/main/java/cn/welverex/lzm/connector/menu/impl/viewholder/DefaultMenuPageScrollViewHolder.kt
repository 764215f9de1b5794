/*
 * Menu section that puts a MenuItemScrollView into a non-wrapping content flexbox at construction.
 * Each bound menu is handed to that scroll view.
 */
package cn.welverex.lzm.connector.menu.impl.viewholder

import android.view.View
import cn.welverex.lzm.connector.menu.bean.MenuBean
import cn.welverex.lzm.connector.menu.widget.MenuItemScrollView
import com.google.android.flexbox.FlexWrap

open class DefaultMenuPageScrollViewHolder(itemView: View) : DefaultMenuCommonViewHolder(itemView) {
    private val scrollView by lazy { MenuItemScrollView(flContent.context) }

    init {
        flContent.flexWrap = FlexWrap.NOWRAP
        // Added once in init, so repeated binds reuse this one scroll view instead of stacking new
        // ones.
        flContent.addView(scrollView)
    }

    override fun bind(menu: MenuBean) {
        scrollView.bind(menu)
    }
}
