/*
 * Fills a kanban list with one row per user. The adapter inflates a row layout for each item and
 * hands each UserBean to a SearchViewHolder. The holder writes the rank, name, counts, three
 * percentage rates, elapsed time and a status label into the row. Whole-number rates lose their
 * decimal part, and a missing response or timeliness rate shows as 100%.
 */
package cn.welverex.sbp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.kanban.UserBean
import cn.welverex.sbp.utils.isIntegerForDouble

class KanbanUserNewAdapter(context: Context) : MyBaseAdapter<UserBean>(context) {
    override fun createHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): MyBaseViewHolder<UserBean> {
        val view = inflater.inflate(R.layout.item_new_user_kanban_layout, parent, false);
        return SearchViewHolder(view);
    }

    /**
     * Each view is looked up on first access and then cached for the life of the holder, so
     * recycled rows reuse the same lookups; bean holds the item bound last.
     */
    class SearchViewHolder(itemView: View) : MyBaseViewHolder<UserBean>(itemView) {
        private val tvPosition: TextView by lazy { itemView.findViewById(R.id.tvPosition) }
        private val tvOrderName: TextView by lazy { itemView.findViewById(R.id.tvOrderName) }
        private val tvOrderNum: TextView by lazy { itemView.findViewById(R.id.tvOrderNum) }
        private val tvForNum: TextView by lazy { itemView.findViewById(R.id.tvForNum) }
        private val tvCompleteNum: TextView by lazy { itemView.findViewById(R.id.tvCompleteNum) }
        private val tvTimeNum: TextView by lazy { itemView.findViewById(R.id.tvTimeNum) }
        private val tvStatus: TextView by lazy { itemView.findViewById(R.id.tvStatus) }
        private val tvResponseNum:TextView by lazy { itemView.findViewById(R.id.tvResponseNum) }
        private val tvTimeLyNum:TextView by lazy { itemView.findViewById(R.id.tvTimeLyNum) }
        private var bean: UserBean? = null;
        override fun bind(t: UserBean) {
            bean = t
            // layoutPosition is zero-based, so the first row shows rank 1.
            tvPosition.text = (layoutPosition + 1).toString()
            tvOrderName.text = t.realName
            tvOrderNum.text = "/" + t.totalNum.toString()
            tvForNum.text = t.completedNum.toString()
            //完成率
            if (isIntegerForDouble(t.completedRate.toDouble())) {
                // When isIntegerForDouble returns true, only the text before the first dot is
                // kept, so a rate printing as 85.0 shows as 85%; otherwise 85.5 shows as 85.5%.
                tvCompleteNum.text = t.completedRate.toString().split(".")[0]+"%"
            } else {
                tvCompleteNum.text = t.completedRate.toString()+"%"
            }
            //响应率
            if (t.responseRate!=null){
                // The property is read again with !! after the null check because the compiler
                // does not smart-cast it here.
                if (isIntegerForDouble(t.responseRate!!.toDouble())) {
                    tvResponseNum.text = t.responseRate.toString().split(".")[0]+"%"
                } else {
                    tvResponseNum.text = t.responseRate.toString()+"%"
                }
            }else{
                // A null response rate is shown as 100%, not left blank or stale from a recycled
                // row.
                tvResponseNum.text = "100%"
            }
            //及时率
            if (t.timelinessRate!=null){
                if (isIntegerForDouble(t.timelinessRate!!.toDouble())) {
                    tvTimeLyNum.text = t.timelinessRate.toString().split(".")[0]+"%"
                } else {
                    tvTimeLyNum.text = t.timelinessRate.toString()+"%"
                }
            }else{
                tvTimeLyNum.text = "100%"
            }
            // The time taken is converted to Long before TimeUtil.formatTimeS formats it.
            tvTimeNum.text = TimeUtil.formatTimeS(t.timeConsuming.toLong())
            // the status label is shown only for user status 4
            if (4 == t.userStatus) {
                tvStatus.visibility = View.VISIBLE
            } else {
                tvStatus.visibility = View.GONE
            }
        }
    }
}
