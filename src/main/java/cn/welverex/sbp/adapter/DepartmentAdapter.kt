/*
 * Shows a ranked list of departments, each row with completed and total counts and completion,
 * response and timeliness rates as percentages, plus an expandable nested list of that
 * department's staff with the same figures. DepartmentAdapter only inflates rows into
 * SearchViewHolder and passes each one the click listener. The holder binds a DepartmentsBean,
 * fills its text views, feeds the bean's staffs into its own UserAdapter, and shows or hides that
 * nested list from the bean's clickFlag. Nothing in this code changes clickFlag; a row only
 * reports its position when tapped.
 */
package cn.welverex.sbp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.kanban.DepartmentsBean
import cn.welverex.sbp.bean.kanban.Staffs
import cn.welverex.sbp.utils.isIntegerForDouble
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.umeng.socialize.utils.DeviceConfigInternal

/**
 * The listener receives the tapped row's layoutPosition, not the bean itself.
 */
class DepartmentAdapter(context: Context, private val listener: (position: Int) -> Unit) :
    MyBaseAdapter<DepartmentsBean>(context) {
    override fun createHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        viewType: Int
    ): MyBaseViewHolder<DepartmentsBean> {
        return SearchViewHolder(
            inflater.inflate(
                R.layout.item_dapartment_layout,
                parent, false
            ), listener
        )
    }

    /**
     * Views are looked up lazily on first access and then cached for the holder's lifetime, so a
     * recycled row reuses them without repeating findViewById.
     */
    class SearchViewHolder(
        itemView: View,
        listener: (position: Int) -> Unit
    ) : MyBaseViewHolder<DepartmentsBean>(itemView) {
        /**
         * Stays null until the first bind, and the click handler ignores taps while it is null.
         */
        private var bean: DepartmentsBean? = null
        private val tvPosition: TextView by lazy {
            itemView.findViewById<TextView>(R.id.tvPosition)
        }
        private val tvOrderName: TextView by lazy {
            itemView.findViewById<TextView>(R.id.tvOrderName)
        }
        private val tvOrderNum: TextView by lazy {
            itemView.findViewById<TextView>(R.id.tvOrderNum)
        }
        private val tvForNum: TextView by lazy {
            itemView.findViewById<TextView>(R.id.tvForNum)
        }
        private val tvCompleteNum: TextView by lazy {
            itemView.findViewById<TextView>(R.id.tvCompleteNum)
        }

        private val recyItem: RecyclerView by lazy {
            itemView.findViewById<RecyclerView>(R.id.recyItem)
        }
        private val ivAddAll: ImageView by lazy {
            itemView.findViewById<ImageView>(R.id.ivAddAll)
        }
        private val tvResponseNum: TextView by lazy {
            itemView.findViewById<TextView>(R.id.tvResponseNum)
        }
        private val tvTimeLyNum: TextView by lazy {
            itemView.findViewById<TextView>(R.id.tvTimeLyNum)
        }
        /**
         * Each row holder owns one staff adapter and reuses it across binds.
         */
        private val userAdapter: UserAdapter by lazy {
            UserAdapter()
        }

        override fun bind(t: DepartmentsBean) {
            bean = t
            // The rank is the 1-based on-screen position, so it follows list order rather than any
            // field of the bean.
            tvPosition.text = (layoutPosition + 1).toString()
            // The name and member count are joined with no separator between them.
            tvOrderName.text = t.departmentName + t.memberNum
            tvForNum.text = t.completedNum.toString()
            tvOrderNum.text = "/" + t.totalNum.toString()
            val completeNumber = t.completedRate;

            // When isIntegerForDouble accepts the rate and its text contains a decimal point, only
            // the part before the point is shown, so a text of 50.0 would show as 50%; otherwise
            // the full text gets a percent sign, such as 33.5%.
            if (isIntegerForDouble(completeNumber.toDouble()) && completeNumber.toString()
                    .contains(".")
            ) {
                tvCompleteNum.text = completeNumber.toString().split(".")[0] + "%"
            } else {
                tvCompleteNum.text = completeNumber.toString() + "%"
            }
            val responseRate = t.responseRate;
            // A null response rate is shown as 100%, not as blank or 0%.
            responseRate?.let {
                if (isIntegerForDouble(it.toDouble()) && it.toString().contains(".")) {
                    tvResponseNum.text = it.toString().split(".")[0] + "%"
                } else {
                    tvResponseNum.text = it.toString() + "%"
                }
            } ?: run {
                tvResponseNum.text = "100%"
            }

            val timelinessRate = t.timelinessRate;
            // Timeliness uses the same rules: the integer check trims the decimal part, and null
            // shows as 100%.
            timelinessRate?.let {
                if (isIntegerForDouble(it.toDouble()) && it.toString().contains(".")) {
                    tvTimeLyNum.text = it.toString().split(".")[0] + "%"
                } else {
                    tvTimeLyNum.text = it.toString() + "%"
                }
            } ?: run {
                tvTimeLyNum.text = "100%"
            }
            // A new layout manager is created on every bind, built from
            // DeviceConfigInternal.context rather than from the row view's context.
            recyItem.layoutManager = LinearLayoutManager(DeviceConfigInternal.context)
            recyItem.adapter = userAdapter
            // Replacing the data on every bind keeps a recycled row from showing the previous
            // department's staff.
            userAdapter.setNewData(t.staffs)
            // clickFlag sets both the list's visibility and the arrow icon; GONE also removes the
            // collapsed list from layout, so it takes no space.
            if (t.clickFlag) {
                recyItem.visibility = View.VISIBLE;
                ivAddAll.setImageResource(R.mipmap.lzm_wg_my_shouqi_on)
            } else {
                recyItem.visibility = View.GONE;
                ivAddAll.setImageResource(R.mipmap.lzm_wg_my_shouqi_under)
            }

        }

        /**
         * Formats each staff row the same way the department row is formatted, including the
         * integer trimming and the 100% fallback for null rates.
         */
        class UserAdapter :
            BaseQuickAdapter<Staffs, BaseViewHolder>(R.layout.item_dapartment_user_layout) {
            override fun convert(helper: BaseViewHolder, item: Staffs) {
                if (4 == item.userStatus) {
                    // Staff with userStatus 4 have the status label hidden; every other status
                    // shows it. The id comes from the cn.welverex.lzm.web R class, not this module's
                    // R.
                    helper.setGone(cn.welverex.lzm.web.R.id.tvStatus, true)
                } else {
                    helper.setGone(cn.welverex.lzm.web.R.id.tvStatus, false)
                }
                // This rank counts positions within this department's staff list only.
                helper.setText(R.id.tvPosition, (helper.layoutPosition + 1).toString())
                helper.setText(R.id.tvOrderName, item.realName)
                helper.setText(R.id.tvOrderNum, "/" + item.totalNum.toString())
                helper.setText(R.id.tvForNum, item.completedNum.toString())
                if (isIntegerForDouble(item.completedRate.toDouble()) && item.completedRate.toString()
                        .contains(".")
                ) {
                    helper.setText(
                        R.id.tvCompleteNum,
                        item.completedRate.toString().split(".")[0] + "%"
                    )
                } else {
                    helper.setText(R.id.tvCompleteNum, item.completedRate.toString() + "%")
                }

                val responseRate = item.responseRate;
                // As on the department row, a null rate is shown as 100%.
                responseRate?.let {
                    if (isIntegerForDouble(it.toDouble()) && it.toString().contains(".")) {
                        helper.setText(R.id.tvResponseNum, it.toString().split(".")[0] + "%")
                    } else {
                        helper.setText(R.id.tvResponseNum, it.toString() + "%")
                    }
                } ?: run {
                    helper.setText(R.id.tvResponseNum, "100%")
                }

                val timelinessRate = item.timelinessRate;
                timelinessRate?.let {
                    if (isIntegerForDouble(it.toDouble()) && it.toString().contains(".")) {
                        helper.setText(R.id.tvTimeLyNum, it.toString().split(".")[0] + "%")
                    } else {
                        helper.setText(R.id.tvTimeLyNum, it.toString() + "%")
                    }
                } ?: run {
                    helper.setText(R.id.tvTimeLyNum, "100%")
                }
            }

        }

        /**
         * The listener is attached once per holder and reads layoutPosition at click time, so it
         * reports the row's current position even after the row is rebound or moved.
         */
        init {
            itemView.setOnClickListener {
                bean?.let {
                    listener(layoutPosition)
                }
            }
        }

    }

}
