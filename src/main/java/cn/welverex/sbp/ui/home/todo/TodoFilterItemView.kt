/*
 * Provides a bold, centred 14sp text item for the to-do filter row, whose text colour follows its
 * selected state and whose opacity drops while pressed.
 */
package cn.welverex.sbp.ui.home.todo

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.sbp.R

class TodoFilterItemView(context: Context) : androidx.appcompat.widget.AppCompatTextView(context) {
    init {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
        setTextColor(ContextCompat.getColor(context, R.color.c11))
        typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        val padding = dp2px(context, 7)
        setPadding(0, padding, 0, padding)
        setBackgroundResource(R.drawable.sbp_bg_tv_to_do_filter)
        gravity = Gravity.CENTER
    }

    /**
     * Selected items use c11, the same colour init sets; unselected ones switch to c4.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        if (selected) setTextColor(ContextCompat.getColor(context, R.color.c11))
        else setTextColor(ContextCompat.getColor(context, R.color.c4))
    }

    /**
     * Dims to half opacity while pressed, but only when enabled, clickable and focusable;
     * otherwise alpha stays as it was.
     */
    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        if (isEnabled && isClickable && isFocusable) alpha = if (pressed) 0.5F else 1F
    }
}
