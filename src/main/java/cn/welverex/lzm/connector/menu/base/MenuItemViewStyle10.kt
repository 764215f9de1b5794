/*
 * Menu item view that inflates its layout into itself, shows a MenuItem's title and icon, and
 * shrinks to 87% while pressed.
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

class MenuItemViewStyle10(context: Context) : ConstraintLayout(context) {
    private var menuItem: MenuItem? = null
    init {
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        layoutParams = ConstraintLayout.LayoutParams(-1, -2)
        isFocusable = true
        isClickable = true
        LayoutInflater.from(context).inflate(R.layout.connector_item_style_10_layout, this, true)
    }

    /**
     * The lazy lookup resolves on first use in initData, after init has inflated the layout.
     */
    private val tvTitle by lazy {  findViewById<TextView>(R.id.tv_title)}
    private val iv by lazy { findViewById<ImageView>(R.id.iv_img) }

    fun initData(menuItem: MenuItem) {
        this.menuItem = menuItem
        tvTitle.text = menuItem.title
        menuItem.loadIcon(iv)
    }

    /**
     * Scaling applies only while the view is enabled, clickable and focusable. Releasing restores
     * scale 1, and the pressed state itself is always passed to super.
     */
    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        if (isEnabled && isClickable && isFocusable) {
            val scale: Float = if (pressed) {
                0.87f
            } else {
                1f
            }
            scaleX = scale
            scaleY = scale
        }
    }
}
