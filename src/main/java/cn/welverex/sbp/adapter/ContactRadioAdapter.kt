/*
 * Shows one level of an organization tree in a RecyclerView: the current node's sub-departments
 * come first as text rows, followed by its direct contacts as person rows. refreshData stores the
 * node and an avatar prefix, reports the new row count through dataSizeListener and redraws. Item
 * count, view type and binding all derive positions from that stored node. Department rows hand
 * their Organization to listener, while person rows place calls, open a user info dialog, or
 * report the tapped row through checkListener.
 */
package cn.welverex.sbp.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.content.ContextCompat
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
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView

class ContactRadioAdapter(private val context: Context) : RecyclerView.Adapter<ContactRadioAdapter.ContactBaseViewHolder>() {

    companion object {

        private const val TYPE_DEPARTMENT = 1
        private const val TYPE_PERSON = 2
    }

    private val inflater: LayoutInflater by lazy {
        LayoutInflater.from(context)
    }

    private val drawable: Drawable? by lazy {
        //更多按钮
        R.mipmap.common_more_gray_icon.toDrawable(context)
    }
    private var data: Organization? = null
    private var avatar: String = ""
    /**
     * Row count is sub-departments plus contacts; for example 2 children and 5 contacts give 7
     * rows, and it is 0 when no data is set.
     */
    private val dataSize: Int
        get() = if (data == null) {
            0
        } else {
            val item = data!!
            item.children.size + item.contacts.size
        }

    var dataSizeListener: ((Int) -> Unit)? = null

    var listener: ((Organization) -> Unit)? = null

    var checkListener: ((Int, Ungroup) -> Unit)? = null

    /**
     * Null data empties the list and a null avatar becomes an empty prefix; the size listener
     * receives the new count before the list is redrawn.
     */
    fun refreshData(data: Organization?, avatar: String?) {
        this.data = data
        this.avatar = avatar ?: ""

        dataSizeListener?.invoke(dataSize)
        notifyDataSetChanged()
    }

    /**
     * Department rows are built in code rather than inflated. The listener fields are captured
     * when a holder is created, so changing them later only affects holders created afterwards.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactBaseViewHolder {
        return if (viewType == TYPE_DEPARTMENT) {
            val holder = QMUIAlphaTextView(context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                isFocusable = true
                isClickable = true
                val dp15 = context.dp2px(15)
                setPadding(dp15, dp15, dp15, dp15)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F)
                setTextColor(ContextCompat.getColor(context, R.color.c4))
                // Relative drawables put the more icon on the end side, which flips in
                // right-to-left layouts.
                setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)


                setBackgroundResource(R.drawable.sbp_bg_item_adapter_contact_department)
            }
            DepartmentViewHolder(holder, listener)
        } else {
            val holder = inflater.inflate(R.layout.sbp_item_adapter_contact_person, parent, false)
            PersonViewHolder(holder, checkListener)
        }
    }

    override fun getItemCount(): Int {
        return dataSize
    }

    /**
     * Positions below children.size are departments and the rest are persons; with no children
     * every row is a person.
     */
    override fun getItemViewType(position: Int): Int {
        val children = data?.children
        return if (children.isNullOrEmpty()) {
            TYPE_PERSON
        } else if (position in 0 until children.size) {
            TYPE_DEPARTMENT
        } else {
            TYPE_PERSON
        }
    }

    /**
     * Person rows index into contacts by subtracting the department count: with 3 children,
     * position 5 binds contacts[2] and passes 2 as the position, so the first contact row always
     * gets 0.
     */
    override fun onBindViewHolder(holder: ContactBaseViewHolder, position: Int) {
        val children = data?.children
        if (children.isNullOrEmpty() || position !in 0 until children.size) {
            val pos = position - (children?.size ?: 0)
            val item = data?.contacts?.get(pos)
            holder.bind(null, item, avatar, pos)
        } else {
            holder.bind(children[position], null, avatar, position)
        }
    }

    private class DepartmentViewHolder(private val textView: TextView, listener: ((Organization) -> Unit)?)
        : ContactBaseViewHolder(textView) {

        private var organization: Organization? = null

        /**
         * The click reads organization at click time, so a recycled holder reports the node it was
         * last bound to; nothing is reported before the first bind.
         */
        init {
            textView.setOnClickListener {
                organization?.let { data ->
                    listener?.invoke(data)
                }
            }
        }

        override fun bind(o: Organization?, u: Ungroup?, avatar: String, position: Int) {
            organization = o
            // The count in brackets is the total number of contacts in the whole subtree, not just
            // this node.
            textView.text = if (o == null) "" else "${o.departmentName} (${getNum(o)})"
        }

        /**
         * Recursively sums the contacts of this node and all descendants: a node with 2 contacts
         * and one child holding 3 gives 5.
         */
        private fun getNum(data: Organization): Int {
            var size = 0
            if (data.children.isNotEmpty()) {
                size += data.children.map { getNum(it) }.sum()
            }
            //添加自身的通讯录数量
            size += (data.contacts.size)
            return size
        }
    }

    internal class PersonViewHolder(itemView: View, checkListener: ((Int, Ungroup) -> Unit)?)
        : ContactBaseViewHolder(itemView) {

        private val viewHeader: SbpHeaderView by lazy {
            itemView.findViewById(R.id.viewHeader)
        }
        private val tvName: TextView by lazy {
            itemView.findViewById(R.id.tvName)
        }
        private val tvJob: TextView by lazy {
            itemView.findViewById(R.id.tvJob)
        }
        private val ivCall: ImageButton by lazy {
            itemView.findViewById(R.id.ivCall)
        }
        /**
         * Computed once per holder and used as the gap above the first contact row.
         */
        private val marginTop = itemView.context.dp2px(10)
        private var ungroup: Ungroup? = null

        init {
            ivCall.setOnClickListener {
                ungroup?.let {
                    TipManager.callPhone(itemView.context, it.phone)
                }
            }
            // An existing dialog with the same tag is removed synchronously before a new one is
            // shown, so repeated taps don't stack dialogs; contexts that are not a
            // FragmentActivity do nothing.
            viewHeader.setOnClickListener {
                ungroup?.let {
                    with(itemView.context) {
                        if (this is FragmentActivity) {
                            val tag = UserInfoDialog::class.java.simpleName
                            (supportFragmentManager.findFragmentByTag(tag) as? UserInfoDialog)?.let {
                                supportFragmentManager.beginTransaction().remove(it).commitNowAllowingStateLoss()
                            }
                            UserInfoDialog().show(supportFragmentManager, tag, it.userId.toString())
                        }
                    }
                }
            }
            itemView.setOnClickListener {
                ungroup?.let {
                    // adapterPosition counts department rows too, unlike the contact-relative
                    // index passed to bind.
                    checkListener?.invoke(adapterPosition, it)
                }
            }
        }

        override fun bind(o: Organization?, u: Ungroup?, avatar: String, position: Int) {
            ungroup = u
            // The header's first argument is the avatar prefix joined with the phone, or empty
            // when there is no contact.
            viewHeader.bind(u?.let { avatar + u.phone } ?: "", u?.realname ?: "")
            val name = u?.realname
            tvName.text = if (name.isNullOrEmpty()) "Ta" else name
            tvJob.text = u?.position ?: ""
            // RecyclerView supplies layout params that extend MarginLayoutParams. The margin is
            // reset for other rows because holders are recycled, and a reused first-row holder
            // would otherwise keep its extra gap.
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
     * Each bind receives both possible items: department holders read only o, and person holders
     * read u, avatar and position.
     */
    abstract class ContactBaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        abstract fun bind(o: Organization?, u: Ungroup?, avatar: String, position: Int)
    }
}
