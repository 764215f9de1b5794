/*
 * Shows a ranked board of users. createHolder inflates the row layout, and bind writes one
 * UserBean's name, counts, completion rate, formatted time and a status marker. The rank comes
 * from the row's position in the list, not from any bean field.
 */
package cn.welverex.sbp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.kanban.UserBean
import cn.welverex.sbp.utils.isIntegerForDouble

class KanbanUserAdapter(context: Context) : MyBaseAdapter<UserBean>(context) {
    override fun createHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): MyBaseViewHolder<UserBean> {
        val view = inflater.inflate(R.layout.item_user_kanben_layout, parent, false)
        return SearchViewHolder(view)
    }

    class SearchViewHolder(itemView: View) :
            MyBaseViewHolder<UserBean>(itemView) {
        /**
         * Each view is looked up by id the first time it is used, then reused for later binds.
         */
        private val llItemBg: LinearLayout by lazy { itemView.findViewById<LinearLayout>(R.id.llItemBg) }
        private val tvPosition: TextView by lazy { itemView.findViewById<TextView>(R.id.tvPosition) }
        private val tvOrderName: TextView by lazy { itemView.findViewById<TextView>(R.id.tvOrderName) }
        private val tvOrderNum: TextView by lazy { itemView.findViewById<TextView>(R.id.tvOrderNum) }
        private val tvForNum: TextView by lazy { itemView.findViewById<TextView>(R.id.tvForNum) }
        private val tvCompleteNum: TextView by lazy { itemView.findViewById<TextView>(R.id.tvCompleteNum) }
        private val tvTimeNum: TextView by lazy { itemView.findViewById<TextView>(R.id.tvTimeNum) }
        private val tvStatus: TextView by lazy { itemView.findViewById<TextView>(R.id.tvStatus) }

        private var bean: UserBean? = null

        override fun bind(t: UserBean) {
            bean = t
            // layoutPosition starts at zero, so the first row shows "1".
            tvPosition.text = (layoutPosition + 1).toString()
            tvOrderName.text = t.realName
            tvOrderNum.text = t.totalNum.toString()
            tvForNum.text = t.completedNum.toString()
            // When isIntegerForDouble accepts the rate, only the text before the first dot is
            // kept, so 50.0 shows "50%". Otherwise the whole text is used, so 33.5 shows "33.5%".
            if (isIntegerForDouble(t.completedRate.toDouble())) {
                tvCompleteNum.text = t.completedRate.toString().split(".").get(0) + "%"

            } else {
                tvCompleteNum.text = t.completedRate.toString() + "%"

            }

            tvTimeNum.text = TimeUtil.formatTimeS(t.timeConsuming)

            // The marker shows only for userStatus 4. The else branch sets it back to GONE, so a
            // holder bound again to another user does not keep the earlier user's marker.
            if (4 == t.userStatus) {
                tvStatus.visibility = View.VISIBLE
            } else {
                tvStatus.visibility = View.GONE
            }
        }
    }
}
