/*
 * Shows PatrolPageBean patrol records as list rows, each inflated from the patrol item layout.
 * createHolder makes one SbpPatrolViewHolder per row. bind copies the bean's fields into TextViews
 * and keeps the bean, so a tap on the row opens PatrolDetailAty with the bean's taskId as a
 * string.
 */
package cn.welverex.sbp.ui.home.patrol

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.welverex.sbp.R
import cn.welverex.sbp.adapter.MyBaseAdapter
import cn.welverex.sbp.adapter.MyBaseViewHolder
import cn.welverex.sbp.bean.home.patrol.PatrolPageBean
import cn.welverex.sbp.ui.home.patrol.detail.PatrolDetailAty
import cn.welverex.sbp.utils.setOrderStatus

/**
 * 巡更列表适配器
 */
class SbpPatrolAdapter(context: Context) : MyBaseAdapter<PatrolPageBean>(context) {

    override fun createHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): MyBaseViewHolder<PatrolPageBean> {
        // attachToRoot is false, so the parent's layout params apply but the parent does not add
        // the row itself.
        return SbpPatrolViewHolder(inflater.inflate(R.layout.sbp_item_adapter_patrol, parent, false))
    }

    private class SbpPatrolViewHolder(itemView: View) : MyBaseViewHolder<PatrolPageBean>(itemView){
        /**
         * Each view is looked up on first access and then cached for the holder's lifetime, so
         * each id is searched once per row view.
         */
        private val tvName: TextView by lazy { itemView.findViewById<TextView>(R.id.tvName) }
        /**
         * Set by bind and read by the click listener; while it is null, taps do nothing.
         */
        private var bean: PatrolPageBean? = null

        init {
            // Registered once per holder and reads bean at tap time, so a recycled holder opens
            // the task it currently shows.
            itemView.setOnClickListener {
                bean?.let {
                    PatrolDetailAty.lunch(itemView.context, it.taskId.toString())
                }
            }
        }

        private val tvStatus: TextView by lazy { itemView.findViewById<TextView>(cn.welverex.lzm.web.R.id.tvStatus) }
        private val tvTime: TextView by lazy { itemView.findViewById<TextView>(R.id.tvTime) }
        private val tvTimeOut: TextView by lazy { itemView.findViewById<TextView>(R.id.tvTimeOut) }
        private val tvContent: TextView by lazy { itemView.findViewById<TextView>(cn.welverex.lzm.web.R.id.tvContent) }
        private val tvOrderSn: TextView by lazy { itemView.findViewById<TextView>(R.id.tvOrderSn) }
        private val tvJoin: TextView by lazy { itemView.findViewById<TextView>(R.id.tvJoin) }
        private val tvPlace: TextView by lazy { itemView.findViewById<TextView>(R.id.tvPlace) }
        private val tvOrderTime: TextView by lazy { itemView.findViewById<TextView>(R.id.tvOrderTime) }

        override fun bind(t: PatrolPageBean) {
            // Stored before the views are filled so the click listener always matches the row's
            // displayed data.
            this.bean = t
            tvName.text = t.planName
            tvStatus.text = t.statusName
            tvStatus.setOrderStatus(t.status)
            tvTime.text = t.timePeriod
            // Only the value 1 shows the flag; 0 or any other value hides it with GONE, which
            // removes its space from the row. The same rule applies to isJoint below.
            tvTimeOut.visibility = if (t.isTimeOut == 1) View.VISIBLE else View.GONE
            tvContent.text = t.routeName
            tvOrderSn.text = t.orderSn
            tvJoin.visibility = if (t.isJoint == 1) View.VISIBLE else View.GONE
            tvPlace.text = t.buildingName
            tvOrderTime.text = t.updatedTime
        }

    }
}
