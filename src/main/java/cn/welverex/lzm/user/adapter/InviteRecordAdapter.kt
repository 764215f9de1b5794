/*
 * Lists invitation records in the order given, with a year-month header that appears only when a
 * record's month differs from the record just before it. Each bind reads the current and previous
 * arrival times through one Calendar. Tapping a record opens the details screen for its invitation
 * id. The list passed in is kept by reference and read in place, and this adapter does not modify
 * it.
 */
package cn.welverex.lzm.user.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.data.bean.InviteRecordBean
import cn.welverex.lzm.user.ui.VisitorInviteDetailsActivity
import com.qmuiteam.qmui.kotlin.onClick
import java.util.Calendar

class InviteRecordAdapter(
        val context: Activity,
        list: MutableList<InviteRecordBean>) : RecyclerView.Adapter<InviteRecordAdapter.InviteRecordViewHolder>() {
    private val recordList: MutableList<InviteRecordBean> = list

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InviteRecordViewHolder {
        return InviteRecordViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.user_item_invite_record,
                        parent, false))
    }

    override fun getItemCount(): Int = recordList.size

    override fun onBindViewHolder(holder: InviteRecordViewHolder, position: Int) {
        val current = recordList[position]
        // The first record has no predecessor, so its comparison time falls back to 0 below.
        val last: InviteRecordBean? = if (position > 0) {
            recordList[position - 1]
        } else {
            null
        }
        val calendar = Calendar.getInstance()
        // A missing arrival time is read as 0, the epoch in the device time zone.
        calendar.timeInMillis = current.arriveTime ?: 0

        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)

        // The same Calendar is reused, so year and month must be read before this reset. Because a
        // missing predecessor counts as time 0, the first record shows its header unless its own
        // time is also missing.
        calendar.timeInMillis = last?.arriveTime ?: 0

        val lastYear = calendar.get(Calendar.YEAR)
        val lastMonth = calendar.get(Calendar.MONTH)
        // Show the month header only when the month differs from the previous item
        if (year == lastYear && month == lastMonth) {
            holder.tvGroup.visibility = View.GONE
        } else {
            holder.tvGroup.visibility = View.VISIBLE
        }
        // Calendar months count from 0, so a MONTH value of 2 is displayed as 3.
        holder.tvGroup.text = "${year}年${month + 1}月"

        holder.tvName.text = current.name
        holder.tvPhone.text = current.phone
        holder.tvType.text = current.reason
        holder.tvDate.text = TimeUtil.formatDateYMD(current.arriveTime
                ?: 0)

        // The handler captures this record. A missing invitation id is passed as 0.
        holder.itemView.onClick {
            VisitorInviteDetailsActivity.lunch(context, current.invitationId ?: 0)
        }
    }

    /**
     * Each holder looks up its text views once, and they are reused on every bind.
     */
    class InviteRecordViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvGroup: TextView = itemView.findViewById(R.id.tvGroup)
        var tvName: TextView = itemView.findViewById(R.id.tvName)
        var tvPhone: TextView = itemView.findViewById(R.id.tvPhone)
        var tvType: TextView = itemView.findViewById(R.id.tvType)
        var tvDate: TextView = itemView.findViewById(R.id.tvDate)
    }
}
