/*
 * Lists temporary route entities in rows that show the route name, its duration and an ordering
 * label, with an optional sign icon. A tap on a row hands that row's most recently bound entity to
 * the listener passed in through the constructor.
 */
package cn.welverex.sbp.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.welverex.sbp.R
import cn.welverex.sbp.bean.temporary.TemporaryRouterEntity

class TemporaryRotueAdapter(context: Context, private val idPro: String, private val listener: ((TemporaryRouterEntity) -> Unit)) : MyBaseAdapter<TemporaryRouterEntity>(context) {

  override fun createHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): MyBaseViewHolder<TemporaryRouterEntity> {
    return SearchViewHolder(inflater.inflate(R.layout.item_porary_route_adapter, parent, false), listener)
  }

  class SearchViewHolder(itemView: View, listener: (TemporaryRouterEntity) -> Unit) :
      MyBaseViewHolder<TemporaryRouterEntity>(itemView) {
    private val tvName by lazy { itemView.findViewById<TextView>(R.id.tvName) }
    private val ivSign by lazy { itemView.findViewById<ImageView>(R.id.ivSign) }

    /**
     * Set on each bind, so the click listener installed once in init always reports the entity
     * this recycled holder currently shows. It stays null until the first bind, and taps before
     * then do nothing.
     */
    private var bean: TemporaryRouterEntity? = null

    init {
      itemView.setOnClickListener {
        bean?.let { bean ->
          listener(bean)
        }
      }
    }

    @SuppressLint("SetTextI18n")
    override fun bind(t: TemporaryRouterEntity) {
      bean = t
      // Only an isSort of exactly 0 selects the first label; any other value, such as 1 or 2,
      // selects the second.
      val str = if (t.isSort == 0) "无序" else "有序"
      tvName.text = "${t.routeName}  (${t.duration}分钟/$str)"
      // GONE rather than INVISIBLE, so a hidden icon takes no layout space.
      ivSign.visibility = if (t.boo) View.VISIBLE else View.GONE
    }
  }
}
