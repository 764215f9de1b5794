/*
 * Binds inspection devices into rows of sbp_item_inspect_device. Each holder keeps the bean it
 * last bound. Both click listeners are set once in init and read that field, so a recycled holder
 * always acts on its current item and a click before the first bind does nothing. Tapping the row
 * opens InspectDeviceDetailAty with the task id as text. Tapping the entry label opens
 * InspectResultAty and passes hasResult().
 */
package cn.welverex.sbp.ui.home.inspect.detail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.welverex.sbp.R
import cn.welverex.sbp.adapter.MyBaseAdapter
import cn.welverex.sbp.adapter.MyBaseViewHolder
import cn.welverex.sbp.bean.home.inspect.BminspectionGroupDeviceVO
import cn.welverex.sbp.bean.home.inspect.getEntryText
import cn.welverex.sbp.bean.home.inspect.hasResult
import cn.welverex.sbp.bean.home.inspect.setStatus
import cn.welverex.sbp.bean.home.inspect.showEntry

/**
 * 巡检设备列表：点击条目看设备详情，结果录入/修改结果进入巡检结果
 */
class InspectDeviceListAdapter(context: Context) :
    MyBaseAdapter<BminspectionGroupDeviceVO>(context) {

    override fun createHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        viewType: Int
    ): MyBaseViewHolder<BminspectionGroupDeviceVO> {
        val view = inflater.inflate(R.layout.sbp_item_inspect_device, parent, false)
        return InspectDeviceViewHolder(view)
    }

    private class InspectDeviceViewHolder(itemView: View) :
        MyBaseViewHolder<BminspectionGroupDeviceVO>(itemView) {
        /**
         * Null until the first bind, and the click listeners return early while it is null.
         */
        private var bean: BminspectionGroupDeviceVO? = null

        private val tvName: TextView = itemView.findViewById(R.id.tvName)
        private val tvStatus: TextView = itemView.findViewById(R.id.tvStatus)
        private val tvCode: TextView = itemView.findViewById(R.id.tvCode)
        private val tvPlace: TextView = itemView.findViewById(R.id.tvPlace)
        private val tvTime: TextView = itemView.findViewById(R.id.tvTime)
        private val tvEntry: TextView = itemView.findViewById(R.id.tvEntry)

        init {
            itemView.setOnClickListener {
                val item = bean ?: return@setOnClickListener
                // The detail screen takes the task id as a String, while the result screen below
                // gets it unconverted.
                InspectDeviceDetailAty.lunch(itemView.context, item.taskId.toString(), item.deviceId, item.groupId)
            }
            tvEntry.setOnClickListener {
                val item = bean ?: return@setOnClickListener
                InspectResultAty.lunch(itemView.context, item.taskId, item.deviceId, item.deviceName, item.hasResult())
            }
        }

        override fun bind(t: BminspectionGroupDeviceVO) {
            bean = t
            tvName.text = t.deviceName
            t.setStatus(itemView.context, tvStatus)
            tvCode.text = "设备编号：${t.deviceCode}"
            tvPlace.text = "安装位置：${t.location}"
            // 未巡检的设备没有巡检人和时间
            if (t.hasResult()) {
                tvTime.visibility = View.VISIBLE
                // Missing parts become empty and the joint is trimmed: a null name with time "t"
                // gives "t", and both null gives "".
                tvTime.text = "${t.updateName ?: ""} ${t.updateTime ?: ""}".trim()
            } else {
                // Set to GONE explicitly so that a recycled row does not keep an earlier item's
                // time.
                tvTime.visibility = View.GONE
            }
            // The text is set even when the label is hidden, so the label is correct once it shows
            // again.
            tvEntry.visibility = if (t.showEntry()) View.VISIBLE else View.GONE
            tvEntry.text = t.getEntryText()
        }
    }
}
