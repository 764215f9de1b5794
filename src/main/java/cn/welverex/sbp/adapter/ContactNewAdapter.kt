/*
 * Flattens one Organization into a RecyclerView list, with its child departments first and then
 * its direct contacts. refreshData stores the tree and an avatar prefix, reports the row count
 * through dataSizeListener, and redraws every row. onCreateViewHolder, getItemViewType and
 * onBindViewHolder all pick a department or person row by whether the position falls inside the
 * children's indices. Taps leave through listener, checkListener and checkTmenListener; the
 * adapter never changes any check flag, so callers update the beans and call refreshData again.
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
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.toDrawable
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.mine.Organization
import cn.welverex.sbp.bean.mine.Ungroup
import cn.welverex.sbp.dialog.UserInfoDialog
import cn.welverex.sbp.ui.widget.SbpHeaderView

/**
 *@description 通讯录适配器
 */
class ContactNewAdapter(private val context: Context) : RecyclerView.Adapter<ContactNewAdapter.ContactBaseViewHolder>() {

    /**
     * Called with the tapped department as receiver when its level icon is tapped.
     */
    var listener: (Organization.() -> Unit)? = null
    /**
     * Receives the holder's adapterPosition as receiver plus the contact; this is the adapter
     * position, not the index into contacts.
     */
    var checkListener: (Int.(Ungroup) -> Unit)? = null
    /**
     * Same contract as checkListener but for department rows, fired by both the row and its check
     * icon.
     */
    var checkTmenListener: (Int.(Organization) -> Unit)? = null
    var dataSizeListener: ((size: Int) -> Unit)? = null
    private var data: Organization? = null

    fun getData(): Organization? {
        return data
    }

    /**
     * Row count is children plus direct contacts; for example 3 departments and 5 contacts give 8
     * rows, and null data gives 0, so the list shows empty.
     */
    private val dataSize
        get() = data?.run { this.children.size + this.contacts.size }
                ?: 0

    private val inflater by lazy {
        LayoutInflater.from(context)
    }
    private val drawable: Drawable? by lazy {
        R.mipmap.common_more_gray_icon.toDrawable(context)
    }
    private val checkDrawable: Drawable? by lazy {
        R.drawable.connector_svg_signed.toDrawable(context, R.color.c1)
    }
    private val unCheckDrawable: Drawable? by lazy {
        R.mipmap.lzm_icon_qj_fxk_mr.toDrawable(context)
    }
    /**
     * Prefix joined with each contact's phone to build the string passed to the header view.
     */
    private var avatar: String = ""

    companion object {
        private const val TYPE_DEPARTMENT = 1
        private const val TYPE_PERSON = 2
    }

    /**
     * The size callback fires before notifyDataSetChanged and receives the count for the new data.
     */
    fun refreshData(data: Organization?, avatar: String?) {
        this.data = data
        this.avatar = avatar ?: ""
        dataSizeListener?.invoke(dataSize)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactBaseViewHolder {
        return if (viewType == TYPE_DEPARTMENT) {
            val view = inflater.inflate(R.layout.item_user_level, parent, false)
            DepartmentViewHolder(view, checkDrawable, unCheckDrawable, listener, checkTmenListener)
        } else {
            val view = inflater.inflate(R.layout.sbp_item_adapter_contact_person_new, parent, false)
            PersonViewHolder(view, checkDrawable, unCheckDrawable, checkListener)
        }
    }

    override fun getItemCount(): Int {
        return dataSize
    }

    /**
     * Positions below children.size are departments; a null tree or null children list makes every
     * position a person row.
     */
    override fun getItemViewType(position: Int): Int {
        return data?.children?.run {
            if (position in indices)
                TYPE_DEPARTMENT
            else
                TYPE_PERSON
        } ?: TYPE_PERSON
    }

    /**
     * The early return keeps department rows from falling through to the contact lookup. For
     * contacts the index is shifted past the departments: with 3 children, position 4 binds
     * contacts[1] and passes 1 as the position.
     */
    override fun onBindViewHolder(holder: ContactBaseViewHolder, position: Int) {
        data?.children?.run {
            if (position in indices) {
                holder.bind(this[position], null, avatar, position)
                return
            }
        }
        val i = position - (data?.children?.size ?: 0)
        val ungroup = data?.contacts?.get(i)
        holder.bind(null, ungroup, avatar, i)
    }

    //部门
    class DepartmentViewHolder(v: View,
                               private val mCheckList: Drawable?,
                               private val unCheckDrawable: Drawable?,
                               listener: (Organization.() -> Unit)?,
                               checkListener: (Int.(Organization) -> Unit)?) : ContactBaseViewHolder(v) {

        private val textView: TextView by lazy {
            itemView.findViewById<TextView>(R.id.tvLevelName)
        }
        private val ivCheck: ImageView by lazy {
            itemView.findViewById<ImageView>(R.id.ivCheck)
        }
        private val ivLevelName: ImageView by lazy {
            itemView.findViewById<ImageView>(R.id.ivLevelName)
        }
        /**
         * Kept from bind so the click handlers act on whichever department is currently bound
         * after recycling.
         */
        private var organization: Organization? = null

        /**
         * The row and the check icon both report a check tap; only the level icon goes to
         * listener.
         */
        init {
            itemView.setOnClickListener {
                organization?.let {
                    checkListener?.apply {
                        invoke(adapterPosition, it)
                    }
                }
            }
            ivLevelName.setOnClickListener {
                organization?.let {
                    listener?.apply {
                        invoke(it)
                    }
                }
            }
            ivCheck.setOnClickListener {
                organization?.let {
                    checkListener?.apply {
                        invoke(adapterPosition, it)
                    }
                }
            }
        }

        override fun bind(o: Organization?, u: Ungroup?, avatar: String, position: Int) {
            organization = o
            // Label such as "Sales (12)", where the number counts contacts in the whole subtree.
            val s = if (o == null) {
                ""
            } else {
                "${o.departmentName} (${getNum(o)})"
            }
            textView.text = s
            if (o?.check == true) {
                ivCheck.setImageDrawable(mCheckList);
            } else {
                ivCheck.setImageDrawable(unCheckDrawable);
            }
        }

        /**
         * Recursive contact total that does not count departments: 2 own contacts plus children
         * holding 3 and 1 (with a grandchild holding 4) gives 2 + 3 + 5 = 10.
         */
        private fun getNum(o: Organization): Int {
            return 0 + (if (o.children.isNotEmpty()) o.children.asSequence().map { getNum(it) }.sum() else 0) + o.contacts.size
        }
    }

    //人员
    class PersonViewHolder(v: View,
                           private val mCheckList: Drawable?,
                           private val unCheckDrawable: Drawable?,
                           checkListener: (Int.(Ungroup) -> Unit)?) : ContactBaseViewHolder(v) {

        private val viewHeader: SbpHeaderView by lazy {
            itemView.findViewById<SbpHeaderView>(R.id.ivAvatar)
        }
        private val tvName: TextView by lazy {
            itemView.findViewById<TextView>(R.id.tvName)
        }
        private val tvJob: TextView by lazy {
            itemView.findViewById<TextView>(R.id.tvJob)
        }
        private val ivCall: ImageButton by lazy {
            itemView.findViewById<ImageButton>(R.id.ivCall)
        }
        private val ivCheck: ImageView by lazy {
            itemView.findViewById<ImageView>(R.id.ivCheck)
        }
        private var ungroup: Ungroup? = null
        /**
         * Read once per holder, the pixel value of 10dp used as the first contact's top gap.
         */
        private val marginTop = itemView.context.dp2px(10)

        init {
            ivCall.setOnClickListener {
                ungroup?.run {
                    TipManager.callPhone(itemView.context, this.phone)
                }
            }
            // If the context is a FragmentActivity, any UserInfoDialog already present under the
            // same tag is removed synchronously before a new one is shown for this contact's
            // userId. Two quick taps therefore leave only one dialog. If the context is anything
            // else, the tap does nothing.
            viewHeader.setOnClickListener {
                ungroup?.let {
                    val activity = itemView.context as? FragmentActivity
                    if (activity != null) {
                        val tag = UserInfoDialog::class.java.simpleName
                        val preDialog = activity.supportFragmentManager.findFragmentByTag(tag)
                        if (preDialog is UserInfoDialog) {
                            activity.supportFragmentManager.beginTransaction()
                                    .run {
                                        remove(preDialog)
                                        commitNowAllowingStateLoss()
                                    }
                        }
                        UserInfoDialog().show(activity.supportFragmentManager,
                                UserInfoDialog::class.java.simpleName, it.userId.toString())
                    }
                }
            }

            // The row and the check icon both pass the bound contact to checkListener.
            itemView.setOnClickListener {
                ungroup?.let {
                    checkListener?.apply {
                        invoke(adapterPosition, it)
                    }
                }
            }
            ivCheck.setOnClickListener {
                ungroup?.let {
                    checkListener?.apply {
                        invoke(adapterPosition, it)
                    }
                }
            }
        }

        override fun bind(o: Organization?, u: Ungroup?, avatar: String, position: Int) {
            ungroup = u
            // For a null contact the avatar string is empty; otherwise the prefix is joined
            // directly with the phone.
            val newAvatar = if (u == null) {
                ""
            } else {
                (avatar + u.phone)
            }
            viewHeader.bind(newAvatar, u?.realname ?: "")
            // A null or empty real name is shown as "Ta".
            tvName.text = u?.realname.let {
                if (it.isNullOrEmpty()) "Ta" else it
            }
            tvJob.text = u?.position ?: ""
            if (ungroup?.check == true) {
                ivCheck.setImageDrawable(mCheckList);
            } else {
                ivCheck.setImageDrawable(unCheckDrawable);
            }
            // Assumes margin layout params. Only the first contact, at index 0 within contacts,
            // gets the top gap. Other rows are set back to 0 because recycled holders keep the
            // margin from their last bind.
            val params = itemView.layoutParams as ViewGroup.MarginLayoutParams
            if (position == 0) {
                params.topMargin = marginTop
            } else {
                params.topMargin = 0
            }
            itemView.layoutParams = params
        }
    }

    /**
     * Shared bind signature lets the adapter bind both row types alike; department rows read only
     * o, and person rows read only u, avatar and position.
     */
    abstract class ContactBaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        abstract fun bind(o: Organization?, u: Ungroup?, avatar: String, position: Int)
    }
}
