/*
 * Menu item view that shows a title, a description and an icon over a background image chosen for
 * the item. initData must be called after construction to bind an item. The background comes from
 * the companion's icon-to-drawable table, matched by the item's icon name. When no name matches,
 * it is picked by position, so items cycle through the table.
 */
package cn.welverex.lzm.connector.menu.base

import android.content.Context
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.menu.bean.MenuItem
import cn.welverex.lzm.connector.menu.bean.loadIcon

/**
 * 文字 + 图标
 */
class MenuItemViewStyle12(context: Context) : ConstraintLayout(context) {
    private var menuItem: MenuItem? = null

    init {
        layoutParams = ConstraintLayout.LayoutParams(-1, -2)
        setBackgroundResource(R.drawable.bg_partition_item_view)
        isFocusable = true
        isClickable = true
        LayoutInflater.from(context).inflate(R.layout.connector_item_style_12_layout, this, true)
    }

    fun initData(menuItem: MenuItem, position: Int) {
        this.menuItem = menuItem
        //加载背景
        val bgRes: Int? = bgImgList.find { it.first == menuItem.icon }?.second ?: try {
            // Fallback when no icon name matches: position modulo the table size, so position 6
            // picks index 2. A negative position throws, is caught, and leaves bgRes null.
            bgImgList[position % bgImgList.size].second
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        // A null result clears the image, so no earlier background stays shown.
        if (bgRes != null) {
            findViewById<ImageView>(R.id.bgImg).setImageResource(bgRes)
        } else {
            findViewById<ImageView>(R.id.bgImg).setImageDrawable(null)
        }

        findViewById<TextView>(R.id.tv_title).text = menuItem.title
        findViewById<TextView>(R.id.tv_des).text = menuItem.description
        val view: ImageView = findViewById(R.id.iv_img)
        menuItem.loadIcon(view)
    }

    /**
     * Each entry pairs an icon name with its background drawable. The entry order matters for the
     * position fallback.
     */
    companion object {
        /**
         * 背景图片
         */
        private val bgImgList: List<Pair<String, Int>> = listOf(
            Pair("lzm_icon_home_express", R.mipmap.bg_lzm_icon_home_express),
            Pair("lzm_icon_home_membership", R.mipmap.bg_lzm_icon_home_membership),
            Pair("lzm_icon_home_food", R.mipmap.bg_lzm_icon_home_food),
            Pair("lzm_icon_default_icon", R.mipmap.bg_lzm_icon_default_icon)
        )
    }

}
