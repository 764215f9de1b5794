/*
 * Builds the rows of an action menu in code, one centered, padded text row per TicketActionEntity.
 * Each row stores its bound entity in the view tag. The click listener, attached once when the row
 * is created, reads the tag back, so a recycled row always reports the entity currently bound to
 * it.
 */
package cn.welverex.sbp.dialog

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.sbp.R
import cn.welverex.sbp.adapter.MyBaseAdapter
import cn.welverex.sbp.adapter.MyBaseViewHolder
import cn.welverex.sbp.bean.home.order.TicketActionEntity
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView

class OperateMoreAdapter(context: Context, private val listener: (actionEntity: TicketActionEntity) -> Unit) :
    MyBaseAdapter<TicketActionEntity>(context) {

    private class OperateMoreViewHolder(private val textView: TextView) :
        MyBaseViewHolder<TicketActionEntity>(textView) {
        override fun bind(t: TicketActionEntity) {
            // The click listener reads this tag, so it must be reset on every bind for recycled
            // rows to report the right entity.
            textView.tag = t
            textView.text = t.actionName
        }

    }

    override fun createHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        viewType: Int
    ): MyBaseViewHolder<TicketActionEntity> {
        val context = parent.context
        val textView = QMUIAlphaTextView(context).apply {
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, natural height.
            layoutParams = ViewGroup.LayoutParams(-1, -2)
            // 17 dp is converted to pixels and applied above and below the text, with no side
            // padding.
            val padding = context.dp2px(17)
            setPadding(0, padding, 0, padding)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f)
            setTextColor(ContextCompat.getColor(context, R.color.c4))
            gravity = Gravity.CENTER
            setBackgroundResource(R.drawable.bg_menu_item_view)
            setOnClickListener {
                val actionEntity = it.tag
                // The type check ignores a click that arrives before any bind has set the tag.
                if (actionEntity is TicketActionEntity) {
                    listener(actionEntity)
                }
            }
        }
        return OperateMoreViewHolder(textView)
    }
}
