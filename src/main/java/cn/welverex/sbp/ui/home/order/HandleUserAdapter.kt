/*
 * Shows ticket handler users as rows with an avatar, a name, a department and a check icon, and
 * reports taps to the caller. The adapter builds each row holder with the two shared check
 * drawables and the caller's listener. Each holder keeps the entity it last bound, so a tap on the
 * row or on the icon passes that entity and its position to the listener. The holder never changes
 * `check` itself; the icon only changes when the row is bound again.
 */
package cn.welverex.sbp.ui.home.order

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.welverex.lzm.common.util.toDrawable
import cn.welverex.sbp.R
import cn.welverex.sbp.adapter.MyBaseAdapter
import cn.welverex.sbp.adapter.MyBaseViewHolder
import cn.welverex.sbp.bean.home.order.TicketHandlerUserEntity
import cn.welverex.sbp.ui.widget.SbpHeaderView

class HandleUserAdapter(context: Context, private val listener: (position: Int, initiatorEntity: TicketHandlerUserEntity) -> Unit) :
    MyBaseAdapter<TicketHandlerUserEntity>(context) {

    private class HandleUserViewHolder(
        itemView: View,
        private val checkDrawable: Drawable?,
        private val unCheckDrawable: Drawable?,
        private val listener: (position: Int, item: TicketHandlerUserEntity) -> Unit
    ) : MyBaseViewHolder<TicketHandlerUserEntity>(itemView) {

        /**
         * Stays null until the first `bind`, so taps on a row before that do nothing.
         */
        private var contact: TicketHandlerUserEntity? = null

        private val viewHeader by lazy { itemView.findViewById<SbpHeaderView>(R.id.view_header) }
        private val tvName by lazy { itemView.findViewById<TextView>(R.id.tv_name) }
        private val tvJob by lazy { itemView.findViewById<TextView>(R.id.tv_job) }
        private val ivCheck by lazy { itemView.findViewById<ImageView>(R.id.iv_check) }

        /**
         * Shared by the row and the icon so both taps report the same way. `adapterPosition` is
         * read at tap time, so it gives the row's current place.
         */
        private val clickListener = View.OnClickListener {
            contact?.let { listener(adapterPosition, it) }
        }

        init {
            itemView.setOnClickListener(clickListener)
            ivCheck.setOnClickListener(clickListener)
        }

        override fun bind(t: TicketHandlerUserEntity) {
            contact = t
            if (t.check) {
                ivCheck.setImageDrawable(checkDrawable)
            } else {
                ivCheck.setImageDrawable(unCheckDrawable)
            }
            viewHeader.bind(t.avatar, t.realname)
            tvName.text = t.realname
            tvJob.text = t.departmentName
        }

    }

    /**
     * Lazy, so each drawable is built once per adapter, when the first holder is created, and then
     * shared by all holders.
     */
    private val checkDrawable by lazy { R.drawable.connector_svg_signed.toDrawable(context, R.color.c1) }
    private val unCheckDrawable by lazy { R.mipmap.lzm_icon_qj_fxk_mr.toDrawable(context) }

    /**
     * Worked out again on each read from the current `check` flags. For example, if rows 0 and 2
     * are checked, it returns those two in list order.
     */
    val selectList: List<TicketHandlerUserEntity> get() = dataList.filter { it.check }

    override fun createHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        viewType: Int
    ): MyBaseViewHolder<TicketHandlerUserEntity> {
        return HandleUserViewHolder(
            inflater.inflate(R.layout.sbp_item_adapter_handle_user, parent, false),
            checkDrawable,
            unCheckDrawable,
            listener
        )
    }
}
