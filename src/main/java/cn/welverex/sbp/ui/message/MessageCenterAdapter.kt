/*
 * Shows message-center entries in a RecyclerView, one row per bean, and opens the message screen
 * for a row's name when it is tapped. refreshData replaces the whole list and redraws.
 * onCreateViewHolder inflates a row, and onBindViewHolder passes the bean at that position to the
 * holder's bind. bind fills the views and stores the bean for the click handler.
 */
package cn.welverex.sbp.ui.message

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.message.MessageCenterShowBean

class MessageCenterAdapter(context: Context) : RecyclerView.Adapter<MessageCenterAdapter.MyViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * The adapter keeps its own list, so later changes to a list passed to refreshData are not
     * shown until refreshData is called again.
     */
    private val dataList: ArrayList<MessageCenterShowBean> = ArrayList<MessageCenterShowBean>()

    /**
     * The list is cleared before adding, so an empty list empties the screen; notifyDataSetChanged
     * then rebinds every visible row.
     */
    fun refreshData(list: MutableList<MessageCenterShowBean>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * bind sets this on each rebind, so a tap on a recycled row opens the entry it currently
         * shows. Until the first bind it is null, and a click does nothing.
         */
        private var beanCenter: MessageCenterShowBean? = null

        private val ivLogo: ImageView by lazy { itemView.findViewById(R.id.ivLogo) }
        private val tvDot: TextView by lazy { itemView.findViewById(cn.welverex.lzm.web.R.id.tvDot) }
        private val tvName: TextView by lazy { itemView.findViewById(R.id.tvName) }
        private val tvDescribe: TextView by lazy { itemView.findViewById(R.id.tvDescribe) }
        private val tvTime: TextView by lazy { itemView.findViewById(R.id.tvTime) }

        init {
            itemView.setOnClickListener {
                beanCenter?.also {
                    SbpMessageAty.lunch(itemView.context, it.name)
                }
            }
        }

        fun bind(centerShowBean: MessageCenterShowBean): MessageCenterShowBean {
            beanCenter=centerShowBean
            // If setting the icon throws, the exception is printed and the other fields are still
            // bound.
            try {
                ivLogo.setImageResource(centerShowBean.iconRes)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            tvDot.visibility = if (centerShowBean.showDot) View.VISIBLE else View.GONE
            tvName.text = centerShowBean.name
            // A null, empty or whitespace-only description hides the field.
            if (centerShowBean.describe.isNullOrBlank()) {
                tvDescribe.visibility = View.GONE
            } else {
                tvDescribe.visibility = View.VISIBLE
                tvDescribe.text = centerShowBean.describe
            }

            // A null time hides the field. Otherwise the value is converted to Long and formatted
            // as year/month/day hour:minute.
            if (centerShowBean.time == null) {
                tvTime.visibility = View.GONE
            } else {
                tvTime.visibility = View.VISIBLE
                tvTime.text = TimeUtil.formatDate(centerShowBean.time!!.toLong(), "yyyy/MM/dd HH:mm")
            }
            return centerShowBean
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = inflater.inflate(R.layout.sbp_item_adapter_message_center, parent, false)
        return MyViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bind(dataList[position])
    }
}
