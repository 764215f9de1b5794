/*
 * Menu section whose items wrap onto several rows. The content flexbox is set to WRAP once at
 * construction, and bind adds the menu's item views into it.
 */
package cn.welverex.lzm.connector.menu.impl.viewholder

import android.view.View
import cn.welverex.lzm.connector.menu.bean.MenuBean
import cn.welverex.lzm.connector.util.addMenuItemView
import com.google.android.flexbox.FlexWrap

class DefaultMenuFoldingViewHolder(itemView: View) : DefaultMenuCommonViewHolder(itemView) {

    init {
        flContent.flexWrap = FlexWrap.WRAP
    }

    override fun bind(menu: MenuBean) {
        flContent.addMenuItemView(menu)
    }
}
