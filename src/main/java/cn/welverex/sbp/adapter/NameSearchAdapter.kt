/*
 * Shows contacts found by name search, each row with a header image, name, position and a call
 * button. The adapter creates one view holder per row and hands each entity to `bind`, which
 * stores it. The click listeners set up at construction read that stored entity, so a tap always
 * acts on the row's current data.
 */
package cn.welverex.sbp.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.order.TicketHandlerUserEntity
import cn.welverex.sbp.dialog.UserInfoDialog
import cn.welverex.sbp.ui.widget.SbpHeaderView

/**
 * 按姓名搜索的联系人列表
 */
class NameSearchAdapter(context: Context) : MyBaseAdapter<TicketHandlerUserEntity>(context) {

    /**
     * 为每一项设置头像后刷新数据
     */
    fun refreshData(list: MutableList<TicketHandlerUserEntity>, avatar: String) {
        // Changes the given entities in place, so every item gets the same avatar before the base
        // class refreshes the list.
        list.forEach { it.avatar = avatar }
        super.refreshData(list)
    }

    override fun createHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        viewType: Int
    ): MyBaseViewHolder<TicketHandlerUserEntity> {
        return NameSearchViewHolder(
            inflater.inflate(
                R.layout.sbp_item_adapter_contact_person,
                parent,
                false
            )
        )
    }

    private class NameSearchViewHolder(itemView: View) :
        MyBaseViewHolder<TicketHandlerUserEntity>(itemView) {
        private val viewHeader: SbpHeaderView by lazy { itemView.findViewById(R.id.header_view) }
        private val tvName: TextView by lazy { itemView.findViewById(R.id.tv_name) }
        private val tvJob: TextView by lazy { itemView.findViewById(R.id.tv_job) }
        private val ivCall: ImageButton by lazy { itemView.findViewById(R.id.iv_call) }

        /**
         * Stays null until the first `bind`, so taps made before then do nothing.
         */
        private var contact: TicketHandlerUserEntity? = null

        init {
            ivCall.setOnClickListener {
                contact?.let {
                    TipManager.callPhone(itemView.context, it.phone)
                }
            }
            itemView.setOnClickListener {
                contact?.let {
                    // Only a FragmentActivity context can host the dialog, so any other context
                    // ignores the tap.
                    val activity = itemView.context as? FragmentActivity ?: return@setOnClickListener
                    // Any dialog already shown under this tag is removed at once, even after state
                    // is saved, so the new one does not join an old copy.
                    val tag = UserInfoDialog::class.java.simpleName
                    (activity.supportFragmentManager.findFragmentByTag(tag) as? UserInfoDialog)
                        ?.let { f -> activity.supportFragmentManager.beginTransaction().remove(f).commitNowAllowingStateLoss() }
                    UserInfoDialog().show(activity.supportFragmentManager,tag,it.userId.toString())
                }
            }
        }

        override fun bind(t: TicketHandlerUserEntity) {
            contact = t
            // Combines avatar and phone into the header's first argument, e.g. avatar "a" and
            // phone "138" become "a138".
            viewHeader.bind(
                "${t.avatar}${t.phone}",
                t.realname
            )
            tvName.text = t.realname
            tvJob.text = t.position
            // A null or blank phone hides the call button, so its click listener cannot fire.
            ivCall.visibility =
                if (t.phone.isNullOrBlank()) View.GONE else View.VISIBLE
        }
    }
}
