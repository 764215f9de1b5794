/*
 * Lists projects to switch between, one row per SbpProject showing its name. A row's sign icon is
 * visible only when its projectId equals Config.lastProjectId, which is checked again at each
 * bind. A tap passes the row's last bound project to the listener given to the adapter, which
 * hands it to each holder it creates.
 */
package cn.welverex.sbp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.welverex.sbp.R
import cn.welverex.sbp.bean.SbpProject
import cn.welverex.sbp.config.Config

class SwitchProjectAdapter(context: Context, private val listener: (SbpProject) -> Unit) : MyBaseAdapter<SbpProject>(context) {
    override fun createHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): MyBaseViewHolder<SbpProject> {
        val view = inflater.inflate(R.layout.sbp_item_adapter_switch_project, parent, false)

        return SwitchProjectViewHolder(view, listener)

    }

    private class SwitchProjectViewHolder(itemView: View, listener: (SbpProject) -> Unit) : MyBaseViewHolder<SbpProject>(itemView) {
        /**
         * Set in bind and read on click, so a recycled row reports its current project, and a tap
         * before any bind is ignored.
         */
        private var project: SbpProject? = null

        private val ivSign: ImageView by lazy { itemView.findViewById<ImageView>(R.id.ivSign) }
        private val tvName: TextView by lazy { itemView.findViewById<TextView>(R.id.tvName) }

        init {
            itemView.setOnClickListener {
                run {
                    project?.let { listener.invoke(it) }
                }
            }
        }

        override fun bind(t: SbpProject) {
            project = t
            tvName.text = t.projectName
            ivSign.visibility = if (t.projectId == Config.lastProjectId) View.VISIBLE else View.GONE
        }

    }
}
