/*
 * Builds the rows of a notice list. createHolder inflates the item layout and passes the caller's
 * click callback to each SearchViewHolder. bind then fills in one NoticePageBean's date, a title
 * tagged by notice type, and its content.
 */
package cn.welverex.sbp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.dynamic.NoticePageBean
import cn.welverex.sbp.utils.matchChineseCharacters

class DynamicAdapter(context: Context, private val listener: (NoticePageBean) -> Unit) : MyBaseAdapter<NoticePageBean>(context) {
    override fun createHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): MyBaseViewHolder<NoticePageBean> {
        val view = inflater.inflate(R.layout.item_dynamic_adapter, parent, false)
        return SearchViewHolder(view, listener)
    }

    class SearchViewHolder(itemView: View, listener: (NoticePageBean) -> Unit) :
            MyBaseViewHolder<NoticePageBean>(itemView) {
        private val tvTime: TextView by lazy { itemView.findViewById<TextView>(R.id.tvTime) }
        private val tvTitle: TextView by lazy { itemView.findViewById<TextView>(R.id.tvTitle) }
        private val tvContent: TextView by lazy { itemView.findViewById<TextView>(R.id.tvContent) }

        private var bean: NoticePageBean? = null

        /**
         * The listener is set once per holder and reads bean only when a click happens, so it
         * always reports the item that was bound last. Before the first bind, a click does
         * nothing.
         */
        init {
            itemView.setOnClickListener {
                bean?.let {
                    listener(it)
                }
            }
        }

        override fun bind(t: NoticePageBean) {
            bean = t

            tvTime.text= TimeUtil.formatDateYMDMDot(t.createdAt)
            tvContent.text = matchChineseCharacters(t.content)
            // noticeType 2 and 3 each pick their own label, and any other value uses the default
            // one. The label is wrapped in brackets and put before the title, so type 2 with title
            // "A" shows "[制度]A".
            tvTitle.text = when (t.noticeType) {
                2 -> "制度"
                3 -> "知识"
                else -> "通知"
            }.let { "[" + it + "]" + t.title }
        }
    }
}
