/*
 * Lists ClassificationBean entries as numbered table rows showing the application name and its
 * total, running and completed counts. createHolder inflates one row layout for each holder. bind
 * fills the cached views from the bean and uses the row's layout position for both the row number
 * and the background shade.
 */
package cn.welverex.sbp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import cn.welverex.sbp.R
import cn.welverex.sbp.bean.kanban.ClassificationBean

class OrderClassificationAdapter(context: Context) : MyBaseAdapter<ClassificationBean>(context) {

    override fun createHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): MyBaseViewHolder<ClassificationBean> {
        val view: View = inflater.inflate(R.layout.item_classification_ad_layout, parent, false)
        return SearchViewHolder(view)
    }

    class SearchViewHolder(itemView: View) :
        MyBaseViewHolder<ClassificationBean>(itemView) {

        /**
         * Each view is looked up on its first use in bind and then reused while the holder is
         * recycled.
         */
        private val llItemBg: LinearLayout
                by lazy {
                    itemView.findViewById<LinearLayout>(R.id.llItemBg)
                }
        private val tvPosition: TextView
                by lazy {
                    itemView.findViewById<TextView>(R.id.tvPosition)
                }
        private val tvOrderName: TextView
                by lazy {
                    itemView.findViewById<TextView>(R.id.tvOrderName)
                }
        private val tvOrderNum: TextView
                by lazy {
                    itemView.findViewById<TextView>(R.id.tvOrderNum)
                }
        private val tvForNum: TextView
                by lazy {
                    itemView.findViewById<TextView>(R.id.tvForNum)
                }
        private val tvCompleteNum: TextView
                by lazy {
                    itemView.findViewById<TextView>(R.id.tvCompleteNum)
                }


        private var bean: ClassificationBean? = null

        override fun bind(t: ClassificationBean) {
            bean = t
            // Numbering starts at 1, so layoutPosition 0 shows "1" and position 4 shows "5".
            tvPosition.text = "${layoutPosition+1}"
            tvOrderName.text = t.applicationName
            tvOrderNum.text = "${t.totalNum}"
            tvForNum.text = "${t.runningNum}"
            tvCompleteNum.text = "${t.completedNum}"

            // Alternate row backgrounds
            if (layoutPosition % 2 != 0) {
                // Odd positions such as 1 and 3 get color_F8F8F8 and even ones get c11, so a
                // recycled row never keeps the shade of its previous position.
                llItemBg.setBackgroundResource(R.color.color_F8F8F8)
            }else{
                llItemBg.setBackgroundResource(R.color.c11)
            }


        }

    }

}
