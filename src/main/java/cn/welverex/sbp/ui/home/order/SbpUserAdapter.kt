/*
 * Lists ApUser rows with avatar and real name. Tapping a row opens UserInfoDialog for that user's
 * id, after first removing any dialog already shown under the same tag.
 */
package cn.welverex.sbp.ui.home.order

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import cn.welverex.sbp.R
import cn.welverex.sbp.adapter.MyBaseAdapter
import cn.welverex.sbp.adapter.MyBaseViewHolder
import cn.welverex.sbp.bean.home.order.ApUser
import cn.welverex.sbp.dialog.UserInfoDialog
import cn.welverex.sbp.ui.widget.SbpHeaderView

internal class SbpUserAdapter(context: Context) : MyBaseAdapter<ApUser>(context) {

    override fun createHolder(
            inflater: LayoutInflater,
            parent: ViewGroup,
            viewType: Int
    ): MyBaseViewHolder<ApUser> {
        val view = inflater.inflate(R.layout.sbp_item_adapter_users, parent, false)
        return SbpUserViewHolder(view)
    }

    internal class SbpUserViewHolder(itemView: View) : MyBaseViewHolder<ApUser>(itemView) {
        /**
         * Looked up once per holder on first bind and then reused.
         */
        private val viewHeader: SbpHeaderView by lazy { itemView.findViewById<SbpHeaderView>(R.id.viewHeader) }
        private val tvUserName: TextView by lazy { itemView.findViewById<TextView>(R.id.tvUserName) }
        /**
         * Set in bind and read by the click listener. While it is null, a tap does nothing.
         */
        private var user: ApUser? = null

        init {
            // Registered once per holder, it reads the user of the latest bind, so recycled rows
            // open the current user.
            itemView.setOnClickListener {
                user?.run {
                    itemView.context?.run {
                        (this as? FragmentActivity)?.run {
                            val dialogTag = UserInfoDialog::class.java.simpleName
                            (supportFragmentManager.findFragmentByTag(dialogTag) as? UserInfoDialog)?.run {
                                // Removal is synchronous, so the old dialog is gone before the new
                                // one uses the same tag. Allowing state loss avoids an exception
                                // after the state has been saved.
                                supportFragmentManager.beginTransaction()
                                        .remove(this)
                                        .commitNowAllowingStateLoss()
                            }
                            UserInfoDialog().show(supportFragmentManager, dialogTag, userId.toString())
                        }
                    }
                }
            }
        }


        override fun bind(t: ApUser) {
            user = t
            tvUserName.text = t.realname
            viewHeader.bind(t.avatar, t.realname)
        }
    }
}
