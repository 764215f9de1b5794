/*
 * A horizontal scroll view with its scrollbar hidden that inflates its own layout and adds a
 * MenuBean's item views into the FlexboxLayout from that layout. Padding and content both go to
 * that inner FlexboxLayout.
 */
package cn.welverex.lzm.connector.menu.widget

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.HorizontalScrollView

import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.menu.bean.MenuBean
import cn.welverex.lzm.connector.util.addMenuItemView

import com.google.android.flexbox.FlexboxLayout

class MenuItemScrollView @JvmOverloads constructor(context: Context) : HorizontalScrollView(context) {

    /**
     * The lookup is lazy, so it runs on first use, after init has already inflated the layout that
     * holds this id.
     */
    private val flexLayout: FlexboxLayout by lazy {
        findViewById(R.id.flexLayout)
    }

    init {
        // The view sets its own layout params: full parent width and height wrapping its content.
        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        isHorizontalScrollBarEnabled = false
        LayoutInflater.from(context).inflate(R.layout.connector_item_menu_page_scroll_view, this, true)
    }

    fun setContentPadding(left: Int, top: Int, right: Int, bottom: Int) {
        flexLayout.setPadding(left, top, right, bottom)
    }

    fun bind(menuBean: MenuBean) {
        flexLayout.addMenuItemView(menuBean)
    }
}
