/*
 * Binds trace or supervision members to rows of sbp_item_trace_member through MyBaseAdapter's
 * createHolder and bind hooks, showing each member's icon and name.
 */
package cn.welverex.sbp.ui.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.welverex.sbp.R
import cn.welverex.sbp.adapter.MyBaseAdapter
import cn.welverex.sbp.adapter.MyBaseViewHolder
import cn.welverex.sbp.bean.home.order.TicketTrackMemberEntity

/**
 * 工单轨迹/督办人员：头像和姓名
 */
class OrderTraceMemberAdapter(context: Context) : MyBaseAdapter<TicketTrackMemberEntity?>(context) {

    override fun createHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): MyBaseViewHolder<TicketTrackMemberEntity?> {
        return OrderTraceMemberViewHolder(inflater.inflate(R.layout.sbp_item_trace_member, parent, false))
    }

    private class OrderTraceMemberViewHolder(itemView: View) : MyBaseViewHolder<TicketTrackMemberEntity?>(itemView) {
        /**
         * Looked up on the first bind and then reused for the life of this holder.
         */
        private val viewHeader by lazy { itemView.findViewById<SbpHeaderView>(R.id.viewHeader) }
        private val tvName by lazy { itemView.findViewById<TextView>(R.id.tvName) }

        override fun bind(t: TicketTrackMemberEntity?) {
            // A null entry passes nulls to both views, so a recycled row is cleared instead of
            // keeping the previous member.
            viewHeader.bind(t?.memberIcon, t?.memberName)
            tvName.text = t?.memberName
        }
    }
}
