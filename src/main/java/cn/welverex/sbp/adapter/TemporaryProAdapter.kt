/*
 * Lists TeamporaryProEntity rows by buildingName, with a sign icon shown only when the entity's
 * boo flag is true. A tap hands the row's most recently bound entity to the listener passed to the
 * adapter.
 */
package cn.welverex.sbp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.welverex.sbp.R
import cn.welverex.sbp.bean.temporary.TeamporaryProEntity

class TemporaryProAdapter(context: Context, private val idPro: String, private val listener: (TeamporaryProEntity) -> Unit) : MyBaseAdapter<TeamporaryProEntity>(context) {

    override fun createHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): MyBaseViewHolder<TeamporaryProEntity> {
        val view = inflater.inflate(R.layout.item_porary_route_adapter, parent, false)
        return SearchViewHolder(view, listener)
    }

    class SearchViewHolder(itemView: View, listener: (TeamporaryProEntity) -> Unit) : MyBaseViewHolder<TeamporaryProEntity>(itemView) {
        /**
         * Set in bind and read on click, so a recycled row reports its current entity, and a tap
         * before any bind does nothing.
         */
        private var bean: TeamporaryProEntity? = null
        private val ivSign: ImageView by lazy { itemView.findViewById<ImageView>(R.id.ivSign) }
        private val tvName: TextView by lazy { itemView.findViewById<TextView>(R.id.tvName) }

        init {
            itemView.setOnClickListener {
                run {
                    bean?.let { listener.invoke(it) }
                }
            }
        }

        override fun bind(t: TeamporaryProEntity) {
            bean = t
            tvName.text = t.buildingName
            // GONE rather than INVISIBLE, so a hidden icon takes up no space in the row.
            ivSign.visibility = if (t.boo) View.VISIBLE else View.GONE
        }

    }
}
