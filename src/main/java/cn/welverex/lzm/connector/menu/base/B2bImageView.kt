/*
 * A rounded image view that dims to half opacity while pressed, but only when it is enabled,
 * clickable and focusable.
 */
package cn.welverex.lzm.connector.menu.base

import android.content.Context
import android.util.AttributeSet

import com.qmuiteam.qmui.widget.QMUIRadiusImageView2

class B2bImageView constructor(context: Context, attr: AttributeSet? = null) :
    QMUIRadiusImageView2(context, attr) {

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        if (isEnabled && isClickable && isFocusable) {
            alpha = if (pressed) 0.5f else 1.0f
        }
    }
}
