/*
 * Shows home-page entries of type HomePageBean as list rows, inflating one item layout per row and
 * binding the task title, status, brief, address and submit time into its text views. Each holder
 * keeps the last bean it was given, and its click listener, set once in init, opens a detail
 * screen chosen by that bean's type. The listener reads the field at click time, so a recycled
 * holder opens the screen for the bean it was most recently bound to.
 */
package cn.welverex.sbp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.HomePageBean
import cn.welverex.sbp.ui.home.inspect.detail.InspectDetailAty
import cn.welverex.sbp.ui.home.order.SbpOrderDetailAty
import cn.welverex.sbp.ui.home.patrol.detail.PatrolDetailAty
import cn.welverex.sbp.utils.setOrderStatus

class SbpHomeAdapter(context: Context) : MyBaseAdapter<HomePageBean>(context) {

    override fun createHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): MyBaseViewHolder<HomePageBean> {
        val view = inflater.inflate(R.layout.item_sbp_home_list, parent, false)
        return SbpPatrolViewHolder(view)
    }

    private class SbpPatrolViewHolder(itemView: View) : MyBaseViewHolder<HomePageBean>(itemView) {

        private val tvTask: TextView by lazy { itemView.findViewById(R.id.tvTask) }
        private val tvStatus: TextView by lazy { itemView.findViewById(R.id.tvStatus) }
        private val tvContent: TextView by lazy { itemView.findViewById(R.id.tvContent) }
        private val tvAddress: TextView by lazy { itemView.findViewById(R.id.tvAddress) }
        private val tvOrderTime: TextView by lazy { itemView.findViewById(R.id.tvOrderTime) }

        /**
         * Null until the first bind, so a tap before that does nothing because of the safe call
         * below.
         */
        private var bean: HomePageBean? = null

        init {
            itemView.setOnClickListener {
                this.bean?.let {
                    // Type 1 opens the order detail with ticketSn and the submit time; type 2
                    // opens the patrol detail and type 3 the inspect detail, both with taskId. Any
                    // other type leaves the tap without effect.
                    when (it.type) {
                        1 ->
                            SbpOrderDetailAty.lunch(itemView.context,
                                    it.ticketSn.toString(), it.taskSubmitTime)
                        2 -> PatrolDetailAty.lunch(itemView.context, it.taskId.toString())
                        3 -> InspectDetailAty.lunch(itemView.context, it.taskId.toString())
                    }
                }

            }
        }

        override fun bind(t: HomePageBean) {
            this.bean = t
            tvTask.text = t.taskTitle
            tvStatus.text = t.ticketStatusDesc
            tvStatus.setOrderStatus(t.ticketStatus)
            tvContent.text = t.brief
            tvAddress.text = t.address
            tvOrderTime.text = t.taskSubmitTime

        }

    }

}
