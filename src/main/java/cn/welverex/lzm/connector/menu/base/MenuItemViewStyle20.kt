/*
 * A full-width image view that shows one menu item's icon and, when tapped, hands that item to the
 * router's menu-item jump. The click listener is set once at construction but reads the item
 * stored by initData, so a tap always uses the item bound most recently.
 */
package cn.welverex.lzm.connector.menu.base

import android.content.Context
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import cn.welverex.lzm.connector.menu.bean.MenuItem
import cn.welverex.lzm.connector.menu.bean.loadIcon
import cn.welverex.lzm.connector.route.RouterJumpUtil

class MenuItemViewStyle20 @JvmOverloads constructor(context: Context) :
    AppCompatImageView(context) {

    private var menuItem: MenuItem? = null

    init {

        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        scaleType = ScaleType.CENTER_CROP

        setOnClickListener {
            RouterJumpUtil.onMenuItemJump(context, menuItem)
        }

    }

    /**
     * Stores the item before loading the icon so the tap target matches the icon shown; height is
     * passed unchanged to loadIcon.
     */
    fun initData(menuItem: MenuItem, height: Int = ViewGroup.LayoutParams.MATCH_PARENT) {
        this.menuItem = menuItem

        menuItem.loadIcon(this, height = height)

    }

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        // Dims to half opacity only while pressed on an enabled, clickable, focusable view;
        // otherwise alpha is left as it was.
        if (isEnabled && isClickable && isFocusable) {
            alpha = if (pressed) 0.5f else 1f
        }
    }
}
