/*
 * Full-width bold text button for a single ticket action. init fixes its look and wires a click
 * that passes the bound action to listener, and bind stores the action and shows its name. A click
 * before any bind, or with no listener set, does nothing.
 */
package cn.welverex.sbp.ui.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.order.TicketActionEntity
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView

internal class OrderOperateTextView constructor(
    context: Context,
    attrs: AttributeSet? = null
) : QMUIAlphaTextView(context, attrs) {

    /**
     * Replaced on every bind. The click handler reads it at click time.
     */
    private var action: TicketActionEntity? = null

    /**
     * Read when the click happens, so it can be assigned before or after bind.
     */
    var listener: ((TicketActionEntity) -> Unit)? = null

    init {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        val padding = context.dp2px(11)
        setPadding(0, padding, 0, padding)

        setBackgroundResource(R.drawable.bg_blue_2dp)
        gravity = Gravity.CENTER
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        setTextColor(ContextCompat.getColor(context, R.color.c11))
        typeface = Typeface.defaultFromStyle(Typeface.BOLD)

        setOnClickListener {
            action?.let {
                listener?.invoke(it)
            }
        }
    }

    fun bind(action: TicketActionEntity) {
        this.action = action
        text = action.actionName
    }
}
