/*
 * Shows the chosen people as a list of rows, each with a header image, name, department and delete
 * icon. The adapter inflates one row layout per holder and gives each holder the same delete
 * callback. Each holder binds a row's data and keeps that row so the delete icon can report it
 * back to the callback.
 */
package cn.welverex.sbp.ui.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.welverex.sbp.R
import cn.welverex.sbp.adapter.MyBaseAdapter
import cn.welverex.sbp.adapter.MyBaseViewHolder
import cn.welverex.sbp.bean.mine.Ungroup

import com.orhanobut.logger.Logger

internal class SelectedPersonNewAdapter(context: Context, private val listener: (Ungroup) -> Unit, private val avatar: String) :
    MyBaseAdapter<Ungroup>(context) {

    /**
     * Holds the views of one row and the row's data from the last bind, so a reused holder always
     * reports its current row.
     */
    class SelectedPersonViewHolder(itemView: View, listener: (Ungroup) -> Unit, ava: String) : MyBaseViewHolder<Ungroup>(itemView) {
        /**
         * Null until the first bind, so a delete tap before any bind does nothing.
         */
        private var entity: Ungroup? = null
        private val viewHeader: SbpHeaderView by lazy { itemView.findViewById<SbpHeaderView>(R.id.viewHeader) }
        private val tvName: TextView by lazy { itemView.findViewById<TextView>(R.id.tvName) }
        private val tvJob: TextView by lazy { itemView.findViewById<TextView>(R.id.tvJob) }
        private val ivDelete: ImageView by lazy { itemView.findViewById<ImageView>(R.id.ivDelete) }

        private var avatar: String = ava

        /**
         * The click handler is set once per holder and reads entity at tap time, not at creation,
         * so it follows whatever row was bound last.
         */
        init {
            ivDelete.setOnClickListener {
                entity?.let { it1 ->
                    listener.invoke(it1)
                }
            }
        }

        override fun bind(t: Ungroup) {
                entity = t
            Logger.d("==========================name${t.realname}")
                // The header gets the row's own avatar and name.
                viewHeader.bind(t.avatar, t.realname)
                tvName.text = t.realname
                tvJob.text = t.departmentName
        }
    }

    override fun createHolder(inflater: LayoutInflater,
                              parent: ViewGroup,
                              viewType: Int): MyBaseViewHolder<Ungroup> {
        // attachToRoot is false because the RecyclerView adds the row view itself; attaching here
        // as well would fail.
        val view = inflater.inflate(R.layout.sbp_item_adapter_selected_person, parent, false)
        return SelectedPersonViewHolder(view, listener, avatar)
    }
}
