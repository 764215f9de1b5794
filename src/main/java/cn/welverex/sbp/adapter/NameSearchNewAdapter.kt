/*
 * Shows a list of Ungroup contacts, each row with a header view, name, job, a check icon and a
 * call button. refreshData writes one avatar string onto every item before passing the list to the
 * base adapter, and createHolder hands the shared drawables and the current checkListener to each
 * new holder. Each holder keeps the contact from its latest bind, and its click handlers read that
 * contact, so clicks before any bind do nothing. Tapping the row or the check icon reports the
 * position and contact to checkListener, and tapping the header opens a UserInfoDialog.
 */
package cn.welverex.sbp.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.toDrawable
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.mine.Ungroup
import cn.welverex.sbp.dialog.UserInfoDialog
import cn.welverex.sbp.ui.widget.SbpHeaderView

class NameSearchNewAdapter(context: Context) : MyBaseAdapter<Ungroup>(context) {
    var data: MutableList<Ungroup> = mutableListOf()
        private set
    /**
     * Each holder copies this value when it is created, so assigning it after rows exist does not
     * reach those rows.
     */
    var checkListener: ((position: Int, contact: Ungroup) -> Unit)? = null

    /**
     * Created once on first use and shared by every holder this adapter creates.
     */
    private val checkDrawable: Drawable? by lazy { R.drawable.connector_svg_signed.toDrawable(context, R.color.c1) }
    private val unCheckDrawable: Drawable? by lazy { R.mipmap.lzm_icon_qj_fxk_mr.toDrawable(context) }

    fun refreshData(list: MutableList<Ungroup>, avatar: String) {
        // data keeps the caller's list itself, and the loop below changes the avatar of the
        // caller's items.
        data = list
        data.forEach {
            it.avatar = avatar
        }
        super.refreshData(list)
    }

    override fun createHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): MyBaseViewHolder<Ungroup> {
        val root = inflater.inflate(R.layout.sbp_item_adapter_user, parent, false)
        return NameSearchViewHolder(root, checkDrawable, unCheckDrawable, checkListener)
    }

    private class NameSearchViewHolder(
            itemView: View,
            private val checkDrawable: Drawable?,
            private val unCheckDrawable: Drawable?,
            checkListener: ((position: Int, contact: Ungroup) -> Unit)?
    ) : MyBaseViewHolder<Ungroup>(itemView) {
        private val viewHeader: SbpHeaderView by lazy { itemView.findViewById<SbpHeaderView>(R.id.view_header) }
        private val tvName: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_name) }
        private val tvJob: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_job) }
        private val ivCall: ImageButton by lazy { itemView.findViewById<ImageButton>(R.id.iv_call) }
        private val ivCheck: ImageView by lazy { itemView.findViewById<ImageView>(R.id.iv_check) }

        /**
         * Stays null until the first bind.
         */
        private var contact: Ungroup? = null

        init {
            ivCall.setOnClickListener {
                contact?.let { contact ->
                    TipManager.callPhone(itemView.context, contact.phone)
                }
            }

            itemView.setOnClickListener {
                contact?.let { contact ->
                    checkListener?.invoke(adapterPosition, contact)
                }
            }

            ivCheck.setOnClickListener {
                contact?.let { contact ->
                    checkListener?.invoke(adapterPosition, contact)
                }
            }
            viewHeader.setOnClickListener {
                contact?.let { contact ->
                    itemView.context?.let {
                        // The dialog opens only when the row's context is a FragmentActivity; any
                        // other context makes the tap do nothing.
                        if (it is FragmentActivity) {
                            val tag = UserInfoDialog::class.java.simpleName
                            val f = it.supportFragmentManager.findFragmentByTag(tag)
                            // An existing dialog with the same tag is removed and committed at
                            // once, so it is gone before the new one is shown under that tag.
                            if (f is UserInfoDialog) {
                                it.supportFragmentManager.beginTransaction().run {
                                    remove(f)
                                    commitNowAllowingStateLoss()
                                }
                            }
                            val supportFragmentManager = it.supportFragmentManager
                            UserInfoDialog().show(supportFragmentManager, tag, contact.userId.toString())
                        }
                    }
                }
            }
        }

        override fun bind(t: Ungroup) {
            contact = t
            // The header gets the avatar and phone joined together; for example, avatar "x/" and
            // phone "138" give "x/138".
            val default = t.avatar + t.phone
            this.viewHeader.bind(default, t.realname)
            // Shows "Ta" when realname is null or empty.
            val realname = if (t.realname.isNullOrEmpty()) "Ta" else t.realname
            tvName.text = realname
            tvJob.text = t.position
            // The check flag picks which of the two shared drawables is shown.
            if (t.check) {
                ivCheck.setImageDrawable(checkDrawable)
            } else {
                ivCheck.setImageDrawable(unCheckDrawable)
            }
            // The call button is hidden when the phone is null or blank.
            ivCall.visibility = if (t.phone.isNullOrBlank()) View.GONE else View.VISIBLE
        }
    }
}
