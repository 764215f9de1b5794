/*
 * Shows one department as a flat list: its child departments first, then its contacts. Positions
 * below the child count map to departments and the rest to contacts, offset by that count.
 * getItemViewType, getObjAt and the click handlers all use this same split, so they must change
 * together. setData replaces the department and redraws every row, and a null department gives an
 * empty list. Clicks go to one OnItemClickListener, which receives the index inside the matching
 * list and the item type.
 */
package cn.welverex.lzm.user.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.util.StringUtil
import cn.welverex.lzm.common.util.loadHeadImg
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.adapter.viewholder.DepartmentHolder
import cn.welverex.lzm.user.adapter.viewholder.EmployeeHolder
import cn.welverex.lzm.user.adapter.viewholder.EmptyViewHolder
import cn.welverex.lzm.user.data.bean.Department
import cn.welverex.lzm.user.data.bean.Employee
import coil.request.ImageRequest

class ContactAdapter(private val context: Context, department: Department?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Stays null until a department is given. While it is null, getItemCount returns 0, so the
     * methods below that force it non-null are not reached.
     */
    private var department: Department? = department
    private var listener: OnItemClickListener? = null
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    fun setData(department: Department?) {
        this.department = department
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_DEPARTMEN -> {
                val view = inflater.inflate(R.layout.user_rcitem_contact_department, parent, false)
                DepartmentHolder(view)
            }
            TYPE_EMPLOYEE -> {
                val view = inflater.inflate(R.layout.user_rcitem_contact_employee, parent, false)
                EmployeeHolder(view)
            }
            else -> EmptyViewHolder(context)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DepartmentHolder) {
            val department = getObjAt(position) as Department

            holder.tvName.text = department.departmentName
            // Departments fill the first positions, so the adapter position is already the index
            // into children.
            holder.itemView.setOnClickListener(ClickListener(position, TYPE_DEPARTMEN))
        } else if (holder is EmployeeHolder) {
            val employee = getObjAt(position) as Employee

            holder.tvName.text = employee.realname
            val realName = employee.realname

            // The view is made visible again on every bind because a recycled holder may still be
            // hidden after an earlier failed load.
            holder.ivAvatar.visibility = View.VISIBLE
            holder.ivAvatar.loadHeadImg(employee.avatar) {
                listener(object : ImageRequest.Listener {
                    override fun onError(request: ImageRequest, throwable: Throwable) {
                        super.onError(request, throwable)
                        holder.ivAvatar.visibility = View.GONE

                        // Fall back to a text avatar built from the name
                        if (!realName.isNullOrEmpty()) {
                            // Names longer than four characters keep their first two characters.
                            // Names of three or four keep the last two when the first character
                            // passes checkCharCN, and the first two otherwise. Names of one or two
                            // characters are shown whole. For example, a five-character name shows
                            // its first two characters.
                            holder.tvAvatar.text = if (realName.length > 4) {
                                realName.substring(0, 2)
                            } else {
                                if (realName.length > 2) {
                                    if (StringUtil.checkCharCN(realName[0])) {
                                        realName.substring(realName.length - 2, realName.length)
                                    } else {
                                        realName.substring(0, 2)
                                    }
                                } else {
                                    realName
                                }
                            }
                        }
                    }
                })
            }

            holder.tvDetail.visibility = if (TextUtils.isEmpty(employee.position)) View.GONE else View.VISIBLE
            holder.tvDetail.text = employee.position

            /** 显示分隔线 */
            val department = this.department!!
            if (!department.children.isNullOrEmpty()) {
                // The divider marks the first contact. With 3 children, position 3 gives index 0
                // and shows it, while position 4 hides it.
                val index = position - department.children!!.size
                holder.divider.visibility = when {
                    index == 0 -> View.VISIBLE
                    position == 0 -> View.VISIBLE
                    else -> View.GONE
                }
            } else {
                // With no children there is nothing to separate, so the divider stays hidden even
                // on the first contact.
                holder.divider.visibility = View.GONE
            }

            // The listener gets the index into contacts, not the adapter position. With 3
            // children, position 5 reports 2.
            holder.itemView.setOnClickListener(ClickListener(position - (department.children?.size
                    ?: 0), TYPE_EMPLOYEE))
        }
    }

    override fun getItemViewType(position: Int): Int {
        val department = department!!
        // Uses the same boundary as getObjAt. A position equal to the child count is already the
        // first contact.
        return if (!department.children.isNullOrEmpty() && position < department.children!!.size) {
            TYPE_DEPARTMEN
        } else {
            TYPE_EMPLOYEE
        }
    }

    override fun getItemCount(): Int {
        val department = department ?: return 0
        var count = 0
        if (!department.children.isNullOrEmpty()) {
            count += department.children!!.size
        }
        if (!department.contacts.isNullOrEmpty()) {
            count += department.contacts!!.size
        }
        return count
    }

    /**
     * Returns a child department or a contact for an adapter position. onBindViewHolder casts the
     * result by holder type, so this branch must agree with getItemViewType.
     */
    fun getObjAt(pos: Int): Any {

        val department = department!!
        return if (!department.children.isNullOrEmpty() && pos < department.children!!.size) {
            department.children!![pos]
        } else {
            if (department.children.isNullOrEmpty()) {
                // With no children, the position is used directly as the contact index.
                department.contacts!![pos]
            } else {
                val index = pos - department.children!!.size
                department.contacts!![index]
            }
        }
    }

    fun setListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    /**
     * Fixes the index and type at bind time but reads listener only when clicked, so a listener
     * set after binding still takes effect.
     */
    private inner class ClickListener(private val position: Int, private val type: Int) : View.OnClickListener {

        override fun onClick(v: View) {
            listener?.onItemClick(position, type)
        }
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int, type: Int)
    }

    companion object {

        /**
         * The view types returned by getItemViewType, also passed as the type argument to the
         * click listener.
         */
        const val TYPE_DEPARTMEN = 111
        const val TYPE_EMPLOYEE = 222
    }
}
