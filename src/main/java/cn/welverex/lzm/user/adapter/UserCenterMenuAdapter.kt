/*
 * onBindViewHolder and refreshValues both compute text with valueOf, so a fresh bind and a later
 * refresh always agree. The three setters and messageNotify store their data first and then call
 * refreshValues, which rewrites every remembered view.
 */
package cn.welverex.lzm.user.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.menu.bean.MenuItem
import cn.welverex.lzm.connector.push.PushServiceHelper
import cn.welverex.lzm.connector.route.RouterJumpUtil
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.data.bean.IdentifyAuthenBean
import cn.welverex.lzm.user.data.bean.OrderNumBean

/**
 * The user centre's menu groups (groupType 21), one row per group with its menus. A menu opens
 * its jump code; the order menus show their counts, the identity menu its state and the message
 * menu the unread count. The value views of the bound menus are kept, so new counts reach them
 * without a rebind; [clearSet] forgets them before the groups change.
 */
class UserCenterMenuAdapter(private val groups: List<MenuGroup?>) : RecyclerView.Adapter<UserCenterMenuAdapter.GroupHolder>() {

    /**
     * Null until setOrderModel runs; while null, every order menu shows an empty value.
     */
    private var orderNum: OrderNumBean? = null
    private var identityAuth: IdentifyAuthenBean? = null
    /**
     * Keyed by menu item, so binding the same item again replaces its view instead of adding a
     * second.
     */
    private val valueViews = mutableMapOf<MenuItem, TextView>()

    fun clearSet() {
        valueViews.clear()
    }

    fun setOrderModel(bean: OrderNumBean?) {
        orderNum = bean
        refreshValues()
    }

    fun setIdentityAuth(bean: IdentifyAuthenBean?) {
        identityAuth = bean
        refreshValues()
    }

    fun messageNotify() {
        refreshValues()
    }

    private fun refreshValues() {
        valueViews.forEach { (item, view) -> view.text = valueOf(item) }
    }

    /**
     * For example, a MY_ORDER item with jumpId 2 and unSentNum 4 gives "4". A count of 0, a null
     * bean or a jumpId other than 1 to 3 gives "", so a zero is never shown.
     */
    private fun valueOf(item: MenuItem): String {
        return when (item.jumpType) {
            RouterJumpUtil.MY_ORDER -> {
                val count = when (item.jumpId) {
                    1 -> orderNum?.unpaidNum
                    2 -> orderNum?.unSentNum
                    3 -> orderNum?.unReceivedNum
                    else -> null
                } ?: 0
                if (count > 0) count.toString() else ""
            }
            // Empty until setIdentityAuth gives a non-null bean.
            RouterJumpUtil.IDENTITY_CERTIFICATION -> identityAuth?.let { if (it.isAuthenticated()) "已认证" else "未认证" } ?: ""
            // The unread count is read from PushServiceHelper at each call, which is why
            // messageNotify needs no argument.
            RouterJumpUtil.MSG_HOME -> PushServiceHelper.allUnreadCount.let { if (it > 0) it.toString() else "" }
            else -> ""
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupHolder {
        return GroupHolder(LayoutInflater.from(parent.context).inflate(R.layout.user_item_center_menu_group, parent, false))
    }

    override fun getItemCount(): Int = groups.size

    override fun onBindViewHolder(holder: GroupHolder, position: Int) {
        val group = groups[position] ?: return
        holder.tvGroupName.text = group.groupName
        holder.tvGroupName.visibility = if (group.hasGroupName == 1) View.VISIBLE else View.GONE
        // A recycled holder still carries the previous group's rows, so they are removed before
        // this group's are added.
        holder.llMenus.removeAllViews()
        val inflater = LayoutInflater.from(holder.itemView.context)
        group.menus.forEach { item ->
            val row = inflater.inflate(R.layout.user_item_center_menu, holder.llMenus, false)
            row.findViewById<TextView>(R.id.tvMenuTitle).text = item.title
            val value = row.findViewById<TextView>(R.id.tvMenuValue)
            value.text = valueOf(item)
            // Recorded so a later refreshValues reaches this view.
            valueViews[item] = value
            row.setOnClickListener { RouterJumpUtil.onMenuItemJump(it.context, item) }
            holder.llMenus.addView(row)
        }
    }

    class GroupHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvGroupName: TextView = view.findViewById(R.id.tvGroupName)
        val llMenus: LinearLayout = view.findViewById(R.id.llMenus)
    }
}
