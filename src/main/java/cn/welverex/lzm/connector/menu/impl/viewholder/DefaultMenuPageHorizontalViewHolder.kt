/*
 * Menu section that shows its items in a MenuItemViewPager placed inside the content flexbox. bind
 * passes the title view to the pager along with the menu, and resume and pause are forwarded to
 * it.
 */
package cn.welverex.lzm.connector.menu.impl.viewholder

import android.view.View
import cn.welverex.lzm.connector.menu.bean.MenuBean
import cn.welverex.lzm.connector.menu.widget.MenuItemViewPager
import com.google.android.flexbox.FlexWrap

class DefaultMenuPageHorizontalViewHolder(itemView: View) :
    DefaultMenuCommonViewHolder(itemView) {

    private val pageView by lazy {
        MenuItemViewPager(
            context = flContent.context
        )
    }

    init {
        flContent.flexWrap = FlexWrap.NOWRAP
        // The pager is added once here, so a recycled holder reuses the same pager on every bind.
        flContent.addView(pageView)
    }

    override fun bind(menu: MenuBean) {
        pageView.bind(menu, tvTitle)
    }

    override fun resume() {
        pageView.resume()
    }

    override fun pause() {
        pageView.pause()
    }
}
