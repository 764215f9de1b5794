/*
 * Shows Ungroup contacts as radio-style rows, each with a header image, name, position and a call
 * button. refreshData writes one avatar string into every item before handing the list to the base
 * adapter. Each view holder keeps the item it was last bound to so that its click handlers can act
 * on it. Row clicks report the position and item through checkListener, the call button dials the
 * item's phone through TipManager, and tapping the header opens a UserInfoDialog for the item's
 * userId.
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
import cn.welverex.sbp.bean.mine.Ungroup
import cn.welverex.sbp.dialog.UserInfoDialog
import cn.welverex.sbp.ui.widget.SbpHeaderView

class NameSearchRadioAdapter(context: Context) : MyBaseAdapter<Ungroup>(context) {

    /**
     * Holds the same list object that was passed to refreshData, because the cast does not copy
     * it, so later edits to the caller's list show up here too.
     */
    var data: MutableList<Ungroup> = mutableListOf()
        private set

    /**
     * Read only when createHolder builds a holder, so it must be set before rows are first
     * created; holders built earlier keep the value they captured.
     */
    var checkListener: ((Int, Ungroup) -> Unit)? = null

    fun refreshData(list: List<Ungroup>, avatar: String) {
        data = list as MutableList<Ungroup>
        // The avatar is stored before the base adapter refreshes because bind reads it as the
        // start of the header key.
        data.forEach {
            it.avatar = avatar
        }

        super.refreshData(list)
    }

    override fun createHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        viewType: Int
    ): MyBaseViewHolder<Ungroup> {
        val view = inflater.inflate(R.layout.sbp_item_adapter_radio, parent, false)
        return NameSearchViewHolder(view, checkListener)
    }

    internal class NameSearchViewHolder(
        itemView: View,
        checkListener: ((Int, Ungroup) -> Unit)?
    ) :
        MyBaseViewHolder<Ungroup>(itemView) {
        private val viewHeader by lazy { itemView.findViewById<SbpHeaderView>(R.id.viewHeader) }
        private val tvName by lazy { itemView.findViewById<TextView>(R.id.tvName) }
        private val tvJob by lazy { itemView.findViewById<TextView>(R.id.tvJob) }
        private val ivCall by lazy { itemView.findViewById<ImageButton>(R.id.ivCall) }

        /**
         * Set in bind; until then every click handler in this holder does nothing.
         */
        private var contact: Ungroup? = null

        init {
            ivCall.setOnClickListener {
                contact?.apply {
                    TipManager.callPhone(itemView.context, this.phone)
                }
            }
            itemView.setOnClickListener {
                contact?.apply {
                    // adapterPosition is read when the click happens, so it follows moves made
                    // after bind.
                    checkListener?.invoke(adapterPosition, this)
                }
            }

            viewHeader.setOnClickListener {
                contact?.let { ungroup ->
                    itemView.context?.let { context ->
                        val activity: FragmentActivity? =
                            if (context is FragmentActivity) context else null
                        activity
                    }?.let { activity ->
                        val tag = UserInfoDialog::class.java.simpleName
                        // Drop a previously shown dialog before showing a fresh one
                        val dialog =
                            activity.supportFragmentManager.findFragmentByTag(tag) as? UserInfoDialog
                        // The old dialog is removed with a synchronous commit so its tag is free
                        // before the new dialog is shown, and the state-loss variant lets this run
                        // after the activity state is saved.
                        dialog?.let {
                            val ft = activity.supportFragmentManager.beginTransaction()
                            ft.remove(dialog)
                            ft.commitNowAllowingStateLoss()
                        }

                        val newDialog = UserInfoDialog()

                        newDialog.show(activity.supportFragmentManager, tag, ungroup.userId.toString())
                    }
                }
            }
        }

        override fun bind(t: Ungroup) {
            contact = t

            // The header receives the avatar and phone joined into one string, plus the realname.
            viewHeader.bind(t.avatar + t.phone, t.realname)
            tvName.text = t.realname

            tvJob.text = t.position

            // A null or blank phone hides the button with GONE, so it takes no space in the row.
            ivCall.visibility =
                if (t.phone?.isNotBlank() == true) View.VISIBLE else View.GONE
        }
    }
}
