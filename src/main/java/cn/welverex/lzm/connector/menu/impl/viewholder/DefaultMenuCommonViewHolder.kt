/*
 * Abstract base for menu section view holders. It lazily looks up the shared section views: the
 * bottom line, the content FlexboxLayout, the title and more labels, and the gradient title bar.
 * showTitle fills that header from a MenuBean. Subclasses choose how items are laid out inside
 * flContent through bind.
 */
package cn.welverex.lzm.connector.menu.impl.viewholder

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.menu.adapter.viewholder.MenuBaseViewHolder
import cn.welverex.lzm.connector.menu.bean.MenuBean
import cn.welverex.lzm.connector.menu.bean.showTitle
import cn.welverex.lzm.connector.menu.widget.MenuTitleGradientView
import com.google.android.flexbox.FlexboxLayout

abstract class DefaultMenuCommonViewHolder(itemView: View) : MenuBaseViewHolder(itemView) {

    /**
     * Each lookup runs findViewById on first access. Subclass init blocks touch flContent, so that
     * view is resolved while the holder is still being constructed.
     */
    val bottomLineView by lazy { itemView.findViewById<View>(R.id.bottomLine) }
    val flContent by lazy { itemView.findViewById<FlexboxLayout>(R.id.flContent) }

    val tvTitle by lazy { itemView.findViewById<TextView>(R.id.tvTitle) }
    val tvMore by lazy { itemView.findViewById<TextView>(R.id.tvMore) }

    val clTitle by lazy { itemView.findViewById<MenuTitleGradientView>(R.id.clTitle) }


    override fun showTitle(menu: MenuBean) {
        bottomLineView.visibility = if (menu.showBottomLine) View.VISIBLE else View.GONE

        // A failed color lookup, such as a resource id that does not exist, is only printed. The
        // title colors and text below are still applied.
        try {
            // The else branch sets R.color.translucent when no contentBgRes is set. This way a
            // recycled holder does not keep the background of the menu it showed before.
            if (menu.contentBgRes != null) {
                flContent.setBackgroundColor(ContextCompat.getColor(itemView.context, menu.contentBgRes!!))
            } else {
                flContent.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.translucent))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        clTitle.setColor(menu.titleGradientBgColorResList)

        menu.showTitle(tvTitle, tvMore)
    }
}
