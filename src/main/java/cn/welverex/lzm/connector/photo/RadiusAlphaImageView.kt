/*
 * Rounded image view that drops to half opacity while pressed. This happens only when it is
 * enabled, clickable and focusable; otherwise alpha is left unchanged.
 */
package cn.welverex.lzm.connector.photo

import android.content.Context
import android.util.AttributeSet
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2

class RadiusAlphaImageView(context: Context, attr: AttributeSet? = null) : QMUIRadiusImageView2(context, attr) {
    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        if (isEnabled && isClickable && isFocusable) {
            alpha = if (pressed) {
                0.5f
            } else {
                1.0f
            }
        }
    }
}
