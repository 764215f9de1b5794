/*
 * Shows one level of an organization tree as a list with its sub-departments first and its
 * contacts after them. refreshData stores the organization and an avatar prefix, reports the row
 * count to dataSizeListener, then redraws the list. Each position picks its row kind: positions
 * below the number of sub-departments become text rows built in code, and all later positions
 * become contact rows inflated from a layout. Tapping a department passes its Organization to
 * listener, tapping a contact opens a UserInfoDialog, and the call button dials the contact's
 * phone.
 */
package cn.welverex.sbp.adapter

import android.content.Context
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

class ContactAdapter(private val context: Context) :
        RecyclerView.Adapter<ContactAdapter.ContactBaseViewHolder>() {
    companion object {
        private const val TYPE_DEPARTMENT = 1
        private const val TYPE_PERSON = 2
    }

    /**
     * Called only from refreshData with the new total row count, which is 0 when the data is null.
     */
    var dataSizeListener: ((Int) -> Unit)? = null
    /**
     * Its current value is handed to each department holder when that holder is created, so
     * assigning a new lambda later does not reach holders that already exist.
     */
    var listener: ((Organization) -> Unit)? = null

    private var data: Organization? = null

    /**
     * Counts sub-departments plus contacts, so 2 sub-departments and 3 contacts give 5 rows.
     */
    private val dataSize: Int
        get() = data?.let { it.contacts.size + it.children.size } ?: 0
    private val inflater: LayoutInflater by lazy {
        LayoutInflater.from(context)
    }
    private val drawable by lazy {
        R.mipmap.common_more_gray_icon.toDrawable(context)
    }
    private var avatar: String = ""

    /**
     * A null avatar is stored as an empty string, and the size callback runs before the list is
     * asked to redraw.
     */
    fun refreshData(data: Organization?, avatar: String?) {
        this.data = data
        this.avatar = avatar ?: ""
        dataSizeListener?.invoke(dataSize)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactBaseViewHolder {
        return when (viewType) {
            TYPE_DEPARTMENT -> {
                QMUIAlphaTextView(context).apply {
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    isFocusable = true
                    isClickable = true
                    context.dp2px(15).let { padding -> setPadding(padding, padding, padding, padding) }
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                    setTextColor(ContextCompat.getColor(context, R.color.c4))
                    setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)
                    setBackgroundResource(R.drawable.sbp_bg_item_adapter_contact_department)
                }.let {
                    DepartmentViewHolder(it, listener)
                }
            }
            else -> {
                inflater.inflate(R.layout.sbp_item_adapter_contact_person, parent, false).let {
                    PersonViewHolder(it)
                }
            }
        }
    }

    override fun getItemCount(): Int = dataSize
    /**
     * With 2 sub-departments, positions 0 and 1 are departments and position 2 onward are
     * contacts, and with no data every position falls back to the contact type.
     */
    override fun getItemViewType(position: Int): Int {
        return data?.let {
            if (it.children.isNotEmpty() && it.children.size > position && position >= 0) TYPE_DEPARTMENT else TYPE_PERSON
        } ?: TYPE_PERSON
    }

    override fun onBindViewHolder(holder: ContactBaseViewHolder, position: Int) {

        val children = data?.children
        if (children != null && children.isNotEmpty() && children.size > position && position >= 0) holder.bind(children[position], null, avatar, position)
        else {
            // Shifts past the department rows, so with 2 sub-departments position 3 reads
            // contacts[1]. The shifted index is also passed as position, so only the first contact
            // gets the extra top margin.
            val index = position - (children?.size ?: 0)
            holder.bind(null, data?.contacts?.get(index), avatar, index)
        }
    }


    private class PersonViewHolder(itemView: View) : ContactBaseViewHolder(itemView) {
        private var ungroup: Ungroup? = null
        private val viewHeader: SbpHeaderView by lazy {
            itemView.findViewById(R.id.view_header)
        }
        private val tvName: TextView by lazy {
            itemView.findViewById<TextView>(R.id.tv_name)
        }
        private val tvJob: TextView by lazy {
            itemView.findViewById<TextView>(R.id.tv_job)
        }
        private val ivCall by lazy {
            itemView.findViewById<ImageButton>(R.id.iv_call)
        }

        /**
         * Measured once per holder and reused on every bind.
         */
        private val marginTop: Int = itemView.context.dp2px(10)

        init {
            // Clicks that happen before a contact is bound do nothing, because ungroup is still
            // null.
            ivCall.setOnClickListener {
                ungroup?.let {
                    TipManager.callPhone(itemView.context, it.phone)
                }
            }
            itemView.setOnClickListener {
                ungroup?.let { user ->
                    (itemView.context as? FragmentActivity)?.let {
                        // The same tag is used to find an old dialog and to show the new one, so
                        // at most one of these dialogs stays attached.
                        val key = UserInfoDialog::class.java.simpleName
                        // Drop a dialog that is still attached before showing a new one
                        (it.supportFragmentManager.findFragmentByTag(key) as? UserInfoDialog)?.let { fragment ->
                            it.supportFragmentManager
                                    .beginTransaction()
                                    .apply {
                                        remove(fragment)
                                    }
                                    .commitNowAllowingStateLoss()
                        }

                        // The user id is passed to the dialog as a string.
                        UserInfoDialog().show(it.supportFragmentManager, key, user.userId.toString())
                    }
                }
            }
        }

        override fun bind(o: Organization?, u: Ungroup?, avatar: String, position: Int) {
            ungroup = u
            // The header key is the avatar prefix joined directly to the phone number, and it is
            // empty when there is no contact.
            viewHeader.bind(u?.let { "$avatar${it.phone}" } ?: "", u?.realname ?: "")
            // A null or empty real name shows as "Ta".
            tvName.text = u?.realname.let {
                if (it?.isNotEmpty() == true) {
                    u?.realname
                } else "Ta"
            }

            tvJob.text = u?.position ?: ""

            (itemView.layoutParams as ViewGroup.MarginLayoutParams).apply {
                // Holders are recycled, so the margin must be set back to 0 for rows after the
                // first, or a reused row would keep the gap.
                topMargin = if (position == 0) marginTop else 0
                itemView.layoutParams = this
            }
        }

    }

    private class DepartmentViewHolder(
            private val textView: TextView,
            listener: ((Organization) -> Unit)?
    ) : ContactBaseViewHolder(textView) {

        private var organization: Organization? = null

        // Total contacts of the department including all sub-departments
        private fun getNum(o: Organization): Int {
            // Recurses through every sub-department, so a department with 1 contact and two
            // sub-departments holding 2 and 3 contacts shows 6.
            return (if (o.children.isNotEmpty()) o.children.map {
                return@map getNum(it)
            }.sum() else 0) + o.contacts.size
        }

        init {
            // The tap is ignored until bind has set an organization.
            textView.setOnClickListener {
                organization?.let {
                    listener?.invoke(it)
                }
            }
        }

        override fun bind(o: Organization?, u: Ungroup?, avatar: String, position: Int) {
            organization = o

            textView.text = o?.let {
                "${o.departmentName} (${getNum(it)})"
            } ?: ""
        }
    }

    /**
     * Lets both row kinds share one bind call: department holders read only the Organization
     * argument, and contact holders read the Ungroup, avatar and position arguments.
     */
    abstract class ContactBaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(o: Organization?, u: Ungroup?, avatar: String, position: Int)

    }
}
