/*
 * Binds each InspectPageBean into an inflated sbp_item_adapter_patrol row and opens
 * InspectDetailAty when a row is tapped. createHolder makes one SbpInspectViewHolder per row view,
 * and bind stores the item and fills the row's text views. The click listener is set once per
 * holder and reads the stored item when tapped, so it always opens the detail screen for the item
 * bound most recently.
 */
package cn.welverex.sbp.ui.home.inspect

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.welverex.sbp.R
import cn.welverex.sbp.adapter.MyBaseAdapter
import cn.welverex.sbp.adapter.MyBaseViewHolder
import cn.welverex.sbp.bean.home.inspect.InspectPageBean
import cn.welverex.sbp.ui.home.inspect.detail.InspectDetailAty

class SbpInspectAdapter(context: Context) :
    MyBaseAdapter<InspectPageBean>(context) {

    override fun createHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        viewType: Int
    ): MyBaseViewHolder<InspectPageBean> {
        // Passing false uses the parent only for layout params, so the row is not attached here.
        val view = inflater.inflate(
             R.layout.sbp_item_adapter_patrol,
            parent,
            false
        )
        return SbpInspectViewHolder(view)
    }

    private class SbpInspectViewHolder(itemView: View) :
        MyBaseViewHolder<InspectPageBean>(itemView) {
        /**
         * Stays null until the first bind, and clicks are ignored while it is null; each rebind of
         * a reused holder replaces it.
         */
        private var bean: InspectPageBean? = null

        /**
         * Each lookup runs on its first use in bind and is cached, so later binds of this holder
         * skip findViewById.
         */
        private val tvName: TextView by lazy {
            itemView.findViewById(cn.welverex.sbp.R.id.tvName)
        }
        private val tvStatus: TextView by lazy {
            // These two ids are taken from the cn.welverex.lzm.web R class rather than this module's
            // R, so this layout's views must carry ids with those names.
            itemView.findViewById(cn.welverex.lzm.web.R.id.tvStatus)
        }
        private val tvTime: TextView by lazy {
            itemView.findViewById(cn.welverex.sbp.R.id.tvTime)
        }
        private val tvTimeOut: TextView by lazy {
            itemView.findViewById(cn.welverex.sbp.R.id.tvTimeOut)
        }
        private val tvContent: TextView by lazy {
            itemView.findViewById(cn.welverex.lzm.web.R.id.tvContent)
        }
        private val tvOrderSn: TextView by lazy {
            itemView.findViewById(cn.welverex.sbp.R.id.tvOrderSn)
        }
        private val tvJoin: TextView by lazy {
            itemView.findViewById(cn.welverex.sbp.R.id.tvJoin)
        }
        private val tvPlace: TextView by lazy {
            itemView.findViewById(cn.welverex.sbp.R.id.tvPlace)
        }
        private val tvOrderTime: TextView by lazy {
            itemView.findViewById(cn.welverex.sbp.R.id.tvOrderTime)
        }


        init {
            itemView.setOnClickListener {
                val item = bean
                if (item != null) {
                    // taskId is passed on as a string, so a null taskId would arrive as the text
                    // "null".
                    InspectDetailAty.lunch(itemView.context, id = item.taskId.toString())
                }
            }
        }


        override fun bind(t: InspectPageBean) {
            bean = t
            tvName.text = t.planName
            tvStatus.text = t.statusName
            // Only status 7 activates the label and only status 4 selects it. For example, status
            // 4 gives selected true and activated false. Both flags are set on every bind, so a
            // reused row does not keep the previous item's state.
            tvStatus.isActivated = t.status == 7

            tvStatus.isSelected = t.status == 4
            tvTime.text = t.timePeriod
            // Only an isOverTime value of exactly 1 shows the overtime badge; any other value
            // hides it with GONE, so it takes no layout space.
            tvTimeOut.visibility = if (t.isOverTime == 1) View.VISIBLE else View.GONE
            tvContent.text = t.groupName
            tvOrderSn.text = t.taskSn
            // Same rule as the overtime badge: only isCoordination equal to 1 shows the join
            // marker.
            tvJoin.visibility = if (t.isCoordination == 1) View.VISIBLE else View.GONE
            tvPlace.text = t.buildingName
            tvOrderTime.text = t.updateTime
        }

    }

}
