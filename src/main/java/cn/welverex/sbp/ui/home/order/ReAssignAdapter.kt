/*
 * Binds the list of colleagues a ticket can be reassigned to. The adapter resolves three colours
 * lazily and passes them to each row holder. Each row shows avatar, name and department, plus a
 * status line that is either a fixed label in one colour or a sentence with the pending count
 * highlighted. Tapping a row hands its bound entity to the listener.
 */
package cn.welverex.sbp.ui.home.order

import android.content.Context
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.welverex.sbp.R
import cn.welverex.sbp.adapter.MyBaseAdapter
import cn.welverex.sbp.adapter.MyBaseViewHolder
import cn.welverex.sbp.bean.home.order.TicketHandlerUserEntity
import cn.welverex.sbp.ui.widget.SbpHeaderView
import cn.welverex.sbp.utils.modifyColor

/**
 * 工单转给同事
 */
class ReAssignAdapter(
    context: Context,
    private val showCount: Boolean,
    private val listener: ((TicketHandlerUserEntity) -> Unit)
) : MyBaseAdapter<TicketHandlerUserEntity>(context) {
    /**
     * The colours are resolved on the first createHolder call, then reused by every later holder.
     */
    private val color1 by lazy { ContextCompat.getColor(context, R.color.color_00c800) }
    private val color2 by lazy { ContextCompat.getColor(context, R.color.c6) }
    private val color3 by lazy { ContextCompat.getColor(context, R.color.c1) }

    override fun createHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): MyBaseViewHolder<TicketHandlerUserEntity> {
        val view = inflater.inflate(R.layout.sbp_item_adapter_re_assign, parent, false)
        return ReAssignViewHolder(view, color1, color2, color3, showCount, listener)
    }

    private class ReAssignViewHolder(
        itemView: View,
        private val color1: Int,
        private val color2: Int,
        private val color3: Int,
        private val showCount: Boolean,
        listener: ((TicketHandlerUserEntity) -> Unit)
    ) :
        MyBaseViewHolder<TicketHandlerUserEntity>(itemView) {
        /**
         * This holds the last bound item. The click handler is set only once, in init, so this
         * lets it report the row's current data after the holder is recycled.
         */
        private var entity: TicketHandlerUserEntity? = null

        private val viewHeader by lazy { itemView.findViewById<SbpHeaderView>(R.id.viewHeader) }
        private val tvName by lazy { itemView.findViewById<TextView>(R.id.tv_name) }
        private val tvJob by lazy { itemView.findViewById<TextView>(R.id.tvJob) }
        private val tvStatus by lazy { itemView.findViewById<TextView>(R.id.tvStatus) }
        private val viewLine by lazy { itemView.findViewById<View>(R.id.viewLine) }

        init {
            itemView.setOnClickListener {
                // The entity is null until the first bind, so a tap before then does nothing.
                entity?.let { listener(it) }
            }
        }

        override fun bind(t: TicketHandlerUserEntity) {
            entity = t
            viewHeader.bind(t.avatar, t.realname)
            tvName.text = t.realname
            tvJob.text = t.departmentName
            // The divider is hidden only for the row at position 0.
            viewLine.visibility = if (adapterPosition == 0) View.GONE else View.VISIBLE
            if (t.count == 0) {
                tvStatus.text = "空闲"
                try {
                    tvStatus.setTextColor(color1)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                val str = "当前有 ${t.count} 条工单待办"
                val spanStr = SpannableStringBuilder(str)
                // 第一处设置颜色的文字
                val startIndex1 = str.indexOf(t.count.toString())
                val endIndex1 = startIndex1 + (t.count.toString()).length
                spanStr.modifyColor(color2, 0, startIndex1)
                spanStr.modifyColor(color3, startIndex1, endIndex1)
                spanStr.modifyColor(color2, endIndex1, spanStr.length)
                tvStatus.text = spanStr
            }
            // This applies after either branch, so showCount=false hides both the label and the
            // count sentence.
            tvStatus.visibility = if (showCount) View.VISIBLE else View.GONE
        }

    }
}
