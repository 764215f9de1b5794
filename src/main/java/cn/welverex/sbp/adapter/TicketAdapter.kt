/*
 * Binds ticket entities to list rows showing title, brief, serial, submit time, status, a timeout
 * level and a header icon built from an icon URL and a real name. Each holder keeps its latest
 * bound ticket, so the single click listener set at construction opens the order detail screen for
 * whatever ticket the row shows at tap time.
 */
package cn.welverex.sbp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.TicketEntity
import cn.welverex.sbp.ui.home.order.SbpOrderDetailAty
import cn.welverex.sbp.ui.widget.SbpHeaderView

class TicketAdapter(context: Context) : MyBaseAdapter<TicketEntity>(context) {

  override fun createHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): MyBaseViewHolder<TicketEntity> {
    return SearchViewHolder(inflater.inflate(R.layout.sbp_item_adapter_ticket, parent, false))
  }

  class SearchViewHolder(itemView: View) :
      MyBaseViewHolder<TicketEntity>(itemView) {
    private val ivIcon by lazy { itemView.findViewById<SbpHeaderView>(R.id.ivIcon) }
    private val tvTitle by lazy { itemView.findViewById<TextView>(R.id.tvTitle) }
    private val tvStatus by lazy { itemView.findViewById<TextView>(R.id.tvStatus) }
    private val tvContent by lazy { itemView.findViewById<TextView>(R.id.tvContent) }
    private val tvSerial by lazy { itemView.findViewById<TextView>(R.id.tvSerial) }
    private val tvTime by lazy { itemView.findViewById<TextView>(R.id.tvTime) }
    private val groupTimeOut by lazy { itemView.findViewById<Group>(R.id.groupTimeOut) }
    private val tvTimeOut by lazy { itemView.findViewById<TextView>(R.id.tvTimeOut) }
    private val viewClickFlag by lazy { itemView.findViewById<View>(R.id.viewClickFlag) }

    /**
     * Null before the first bind, so tapping an unbound row opens nothing.
     */
    private var bean: TicketEntity? = null

    init {
      itemView.setOnClickListener {
        bean?.let {
          // The serial is passed in its string form, alongside the unchanged submit time string.
          SbpOrderDetailAty.lunch(itemView.context, it.ticketSn.toString(), it.taskSubmitTime)
        }
      }
    }

    override fun bind(t: TicketEntity) {
      bean = t
      tvTitle.text = t.taskTitle
      tvContent.text = t.brief
      tvSerial.text = t.ticketSn.toString()
      tvTime.text = t.taskSubmitTime
      // The unread marker shows only when readFlag is exactly the string "0"; null or any other
      // value hides it.
      viewClickFlag.visibility = if ("0" == t.readFlag) View.VISIBLE else View.GONE
      tvStatus.text = t.ticketStatusDesc
      // Only these two status descriptions, compared as exact strings, set the activated state;
      // any other text, including null, leaves the view not activated.
      tvStatus.isActivated = t.ticketStatusDesc == "已完成" || t.ticketStatusDesc == "已撤销"
      tvTimeOut.text = t.levelDes
      // A null, empty or whitespace-only levelDes hides the whole timeout group, so all views in
      // the group disappear together rather than leaving an empty label.
      groupTimeOut.visibility = if (t.levelDes.isNullOrBlank()) View.GONE else View.VISIBLE
      ivIcon.bind(t.iconUrl, t.realname)
    }
  }
}
