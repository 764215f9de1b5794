/*
 * A RecyclerView adapter that shows selected handler users as rows with an avatar header, a name,
 * a department and a delete icon. A tap on delete passes that row's entity to the constructor's
 * listener, and the adapter leaves removing the row to that listener. Each holder keeps the entity
 * it last bound, so a recycled holder reports its current row.
 */
package cn.welverex.sbp.ui.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.welverex.sbp.R
import cn.welverex.sbp.adapter.MyBaseAdapter
import cn.welverex.sbp.adapter.MyBaseViewHolder
import cn.welverex.sbp.bean.home.order.TicketHandlerUserEntity

internal class SelectedPersonAdapter(context: Context, private val listener: (TicketHandlerUserEntity) -> Unit) : MyBaseAdapter<TicketHandlerUserEntity>(context) {

    override fun createHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): MyBaseViewHolder<TicketHandlerUserEntity> {
        return SelectedPersonViewHolder(inflater.inflate(R.layout.sbp_item_adapter_selected_person, parent, false), listener)
    }

    private class SelectedPersonViewHolder(itemView: View, listener: (TicketHandlerUserEntity) -> Unit) : MyBaseViewHolder<TicketHandlerUserEntity>(itemView) {
        /**
         * Stays null until the first bind, and delete taps before then are ignored.
         */
        private var entity: TicketHandlerUserEntity? = null
        private val viewHeader by lazy { itemView.findViewById<SbpHeaderView>(R.id.viewHeader) }
        private val tvName by lazy { itemView.findViewById<TextView>(R.id.tvName) }
        private val tvJob by lazy { itemView.findViewById<TextView>(R.id.tvJob) }
        private val ivDelete by lazy { itemView.findViewById<ImageView>(R.id.ivDelete) }

        init {
            // Registered once per holder, and it reads entity at click time so that a rebind
            // changes which item is reported.
            ivDelete.setOnClickListener { entity?.let { listener(it) } }
        }

        override fun bind(t: TicketHandlerUserEntity) {
            entity = t
            // Avatar and real name both go to the header view.
            viewHeader.bind(t.avatar, t.realname)
            tvName.text = t.realname
            tvJob.text = t.departmentName
        }
    }
}
