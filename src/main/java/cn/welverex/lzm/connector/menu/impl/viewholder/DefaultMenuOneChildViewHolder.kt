/*
 * Menu section that keeps all its items on a single row. The content flexbox is set to NOWRAP at
 * construction, and bind adds the menu's item views into it.
 */
package cn.welverex.lzm.connector.menu.impl.viewholder

import android.view.View
import cn.welverex.lzm.connector.menu.bean.MenuBean
import cn.welverex.lzm.connector.util.addMenuItemView
import com.google.android.flexbox.FlexWrap

class DefaultMenuOneChildViewHolder(itemView: View) : DefaultMenuCommonViewHolder(itemView) {

    init {
        flContent.flexWrap = FlexWrap.NOWRAP
    }

    override fun bind(menu: MenuBean) {
        flContent.addMenuItemView(menu)
    }

}
