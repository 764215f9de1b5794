/*
 * Shows a selectable list of ticket handler users. Each row has a check icon, an avatar, a name, a
 * department and a status line built from the user's pending count. Tapping a row or its icon
 * flips the entity's check flag. The shared refreshAdapter lambda then redraws that row and calls
 * checkNotify, so listeners can read checkNum or checkItem. The check drawable and colors are
 * resolved lazily once and passed into every holder, and the type string picks the status wording.
 */
package cn.welverex.sbp.ui.home.order

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.welverex.lzm.common.util.toDrawable
import cn.welverex.sbp.R
import cn.welverex.sbp.adapter.CheckBaseAdapter
import cn.welverex.sbp.adapter.MyBaseViewHolder
import cn.welverex.sbp.bean.home.order.TicketHandlerUserEntity
import cn.welverex.sbp.ui.widget.SbpHeaderView
import cn.welverex.sbp.utils.modifyColor

internal class OrderHandleAdapter(context: Context,private val type: String) : CheckBaseAdapter<TicketHandlerUserEntity>(context) {
    //选中图标
    private val checkDrawable by lazy {
        R.drawable.connector_svg_signed.toDrawable(context, R.color.c1)
    }

    private val color1 by lazy { ContextCompat.getColor(context, R.color.color_00c800) }//空闲状态字体颜色
    private val color2 by lazy { ContextCompat.getColor(context, R.color.c6) }//常规字体颜色
    private val color3 by lazy { ContextCompat.getColor(context, R.color.c1) }//待办数量字体颜色

    override fun checkNum(): Int {
        // Rescans dataList on each call, so the count always matches the current check flags.
        return dataList.filter { it.check }.size
    }

    override fun allCheck(check: Boolean) {
        for (entity in dataList) {
            entity.check = check
        }
        // Flags are changed in place first, then a copy of dataList is handed to refreshData so
        // the rows redraw with the new state.
        refreshData(dataList.toMutableList())
    }

    /**
     * Returns the checked entities in list order; it is empty when nothing is checked.
     */
    override fun checkItem(): List<TicketHandlerUserEntity> {
        return dataList.filter { it.check }
    }

    override fun createHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): MyBaseViewHolder<TicketHandlerUserEntity> {
        return OrderHandleViewHolder(inflater.inflate(R.layout.sbp_item_adapter_order_handle, parent, false), checkDrawable, color1, color2, color3,
                type, refreshAdapter)
    }

    /**
     * Every holder shares this lambda. It redraws only the toggled row, then fires checkNotify if
     * one is set.
     */
    private val refreshAdapter: (Int) -> Unit = {
        notifyItemChanged(it)
        checkNotify?.invoke()
    }

    private class OrderHandleViewHolder(itemView: View, private val checkDrawable: Drawable?, private val color1: Int, private val color2: Int, private val color3: Int,
                                        private val type: String, private val refreshAdapter: (Int) -> Unit) : MyBaseViewHolder<TicketHandlerUserEntity>(itemView) {
        private val ivCheck by lazy { itemView.findViewById<ImageView>(R.id.iv_check) }
        private val viewHeader by lazy { itemView.findViewById<SbpHeaderView>(R.id.view_header) }
        private val tvName by lazy { itemView.findViewById<TextView>(R.id.tv_name) }
        private val tvJob by lazy { itemView.findViewById<TextView>(R.id.tv_job) }
        private val tvStatus by lazy { itemView.findViewById<TextView>(R.id.tvStatus) }
        private val viewLine by lazy { itemView.findViewById<View>(R.id.view_line) }

        /**
         * Stays null until the first bind, so a click before binding changes nothing.
         */
        private var entity: TicketHandlerUserEntity? = null

        init {
            itemView.setOnClickListener {
                entity?.let {
                    it.check = !it.check
                    refreshAdapter.invoke(adapterPosition)
                }
            }
            // Routes icon taps through the row listener, so both targets toggle the flag exactly
            // once.
            ivCheck.setOnClickListener { itemView.performClick() }
        }

        override fun bind(t: TicketHandlerUserEntity) {
            entity = t
            if (t.check) {
                ivCheck.setImageDrawable(checkDrawable)
            } else {
                ivCheck.setImageResource(R.mipmap.lzm_icon_qj_fxk_mr)
            }
            viewHeader.bind(t.avatar, t.realname)
            // Falls back to "Ta" when the name is null or empty.
            tvName.text = if (t.realname.isNullOrEmpty()) "Ta" else t.realname
            tvJob.text = t.departmentName
            // Hides the divider only above the first row.
            viewLine.visibility = if (adapterPosition == 0) View.GONE else View.VISIBLE
            //待办任务数量
            if (t.count == 0) {
                tvStatus.text = "空闲"
                try {
                    tvStatus.setTextColor(color1)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                // The patrol, patrol_audit and patrol_tem types share one wording; any unknown
                // type gets the work-order wording.
                val text: String = when (type) {
                    "sbp_inspect" -> "当前有 ${t.count} 条巡检任务待办"
                    "sbp_patrol" -> "当前有 ${t.count} 条巡更任务待办"
                    "sbp_patrol_audit" -> "当前有 ${t.count} 条巡更任务待办"
                    "sbp_patrol_tem" -> "当前有 ${t.count} 条巡更任务待办"
                    else -> "当前有 ${t.count} 条工单待办"
                }
                val spannableStringBuilder = SpannableStringBuilder(text)
                // The prefix has no digits, so the first match is the count. For count 12 the text
                // is "当前有 12 条工单待办" and startI1 is 4.
                val startI1 = spannableStringBuilder.indexOf("${t.count}")
                val length1 = "${t.count}".length
                // With count 12, characters 0–4 get color2, 4–6 get color3 and 6 to the end get
                // color2 again.
                spannableStringBuilder.modifyColor(color2, 0, startI1)
                spannableStringBuilder.modifyColor(color3, startI1, startI1 + length1)
                spannableStringBuilder.modifyColor(color2, startI1 + length1, spannableStringBuilder.length)
                tvStatus.text = spannableStringBuilder
            }
        }
    }
}
