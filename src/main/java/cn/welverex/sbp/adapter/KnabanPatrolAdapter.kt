/*
 * Shows each building's patrol summary as one row of a list, with a nested list of that building's
 * points below it. KnabanPatrolAdapter makes its rows through MyBaseAdapter's createHolder hook.
 * Each SearchViewHolder's bind writes the bean's counts into text views and passes pointList to an
 * inner BaseQuickAdapter. The bean's clickFlag decides whether that nested list is shown. A tap on
 * a row only reports the row's position to the constructor's listener; the holder never changes
 * clickFlag itself, so a row opens or closes only after clickFlag is changed and the row is bound
 * again.
 */
package cn.welverex.sbp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.kanban.PatropHomeBean
import cn.welverex.sbp.bean.kanban.PointList
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.umeng.socialize.utils.DeviceConfigInternal

/**
 * listener receives the tapped row's position and is handed unchanged to every holder this adapter
 * creates.
 */
class KnabanPatrolAdapter(context: Context, private val listener: (Int) -> Unit) : MyBaseAdapter<PatropHomeBean>(context) {
    override fun createHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): MyBaseViewHolder<PatropHomeBean> {
        return SearchViewHolder(inflater.inflate(R.layout.item_patrol_home_layout, parent, false), listener)
    }

    class SearchViewHolder(itemView: View, listener: (adapterPosition: Int) -> Unit) : MyBaseViewHolder<PatropHomeBean>(itemView) {
        private val tvPosition by lazy { itemView.findViewById<TextView>(R.id.tvPosition) }
        private val tvOrderName by lazy { itemView.findViewById<TextView>(R.id.tvOrderName) }
        private val tvOrderNum by lazy { itemView.findViewById<TextView>(R.id.tvOrderNum) }
        private val tvForNum by lazy { itemView.findViewById<TextView>(R.id.tvForNum) }
        private val tvCompleteNum by lazy { itemView.findViewById<TextView>(R.id.tvCompleteNum) }
        private val recyItem by lazy { itemView.findViewById<RecyclerView>(R.id.recyItem) }
        private val ivAddAll by lazy { itemView.findViewById<ImageView>(R.id.ivAddAll) }
        private val userAdapter by lazy {
            UserAdapter()
        }

        /**
         * Stays null until the first bind, so a tap on a row that has never been bound is ignored.
         */
        private var bean: PatropHomeBean? = null

        init {
            itemView.setOnClickListener {
                if (bean != null) {
                    // layoutPosition is the position shown on screen, which can lag behind the
                    // adapter's data while updates are still pending.
                    listener(layoutPosition)
                }
            }

        }

        override fun bind(t: PatropHomeBean) {
            bean = t
            tvPosition.text = t.buildingName
            tvOrderName.text = t.pointNum.toString()
            tvOrderNum.text = t.unSignNum.toString()
            tvForNum.text = t.signNum.toString()
            // A positive exSignNum gets colour c3 and zero or less gets c5; for example 2 gives c3
            // and 0 gives c5.
            if (t.exSignNum > 0) {
                tvCompleteNum.setTextColor(ContextCompat.getColor(itemView.context, R.color.c3))
            } else {
                tvCompleteNum.setTextColor(ContextCompat.getColor(itemView.context, R.color.c5))
            }
            tvCompleteNum.text = t.exSignNum.toString()
            // The layout manager is replaced with a new one on every bind, including when a
            // recycled row is bound again.
            recyItem.layoutManager = LinearLayoutManager(DeviceConfigInternal.context)
            recyItem.adapter = userAdapter
            // userAdapter is created lazily once per holder, so a recycled row reuses it and
            // setNewData swaps in the new building's points.
            userAdapter.setNewData(t.pointList)
            // Both the nested list's visibility and the arrow icon follow clickFlag, so they
            // always match after a bind.
            if (t.clickFlag) {
                recyItem.visibility = View.VISIBLE
                ivAddAll.setImageResource(R.mipmap.lzm_wg_my_shouqi_on)
            } else {
                recyItem.visibility = View.GONE
                ivAddAll.setImageResource(R.mipmap.lzm_wg_my_shouqi_under)
            }
        }

        /**
         * Binds one point per line and uses the same colour rule as the parent row: a positive
         * exSignNum gives c3, otherwise c5.
         */
        class UserAdapter : BaseQuickAdapter<PointList, BaseViewHolder>(R.layout.item_patrol_address_layout) {
            /**
             * 绑定数据
             */
            override fun convert(helper: BaseViewHolder, item: PointList) {
                var tvCompleteNum = helper.getView<TextView>(R.id.tvCompleteNum)
                if (item.exSignNum > 0) {
                    tvCompleteNum.setTextColor(ContextCompat.getColor(helper.itemView.context, R.color.c3))
                } else {
                    tvCompleteNum.setTextColor(ContextCompat.getColor(helper.itemView.context, R.color.c5))
                }
                tvCompleteNum.text = item.exSignNum.toString()
                helper.setText(R.id.tvPosition, item.pointName)
                helper.setText(R.id.tvOrderNum, item.unSignNum.toString())
                helper.setText(R.id.tvForNum, item.signNum.toString())
            }
        }
    }
}
