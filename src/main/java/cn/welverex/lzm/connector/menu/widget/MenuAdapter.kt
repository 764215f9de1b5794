/*
 * Shows a RecyclerView list of menu modules, each kept in beanList as a pair of a MenuBean and the
 * slot index it was placed with. Callers change the list through setData and removeData, which
 * edit beanList and send the matching notify call. A "refresh" payload leads to a full rebind,
 * while "pause" and "resume" payloads only call the holder's lifecycle hooks. View holders come
 * from helperBase, keyed by the type that getItemViewType returns.
 */
package cn.welverex.lzm.connector.menu.widget

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.connector.menu.adapter.viewholder.IndexMenuBaseViewHelper
import cn.welverex.lzm.connector.menu.adapter.viewholder.MenuBaseViewHolder
import cn.welverex.lzm.connector.menu.bean.MenuBean

/**
 * 模块adapter
 */
 class MenuAdapter(
    val beanList: MutableList<Pair<MenuBean, Int>>,
    private val helperBase: IndexMenuBaseViewHelper
) : RecyclerView.Adapter<MenuBaseViewHolder>() {

    /**
     * The numeric constants are the view types handed to helperBase.createViewHolder; the two
     * strings are bind payloads.
     */
    companion object {
        const val EMPTY_TYPE = 1
        const val FOLDING_TYPE = 2
        const val PAGE_HORIZONTAL = 3
        const val SCROLL_HORIZONTAL = 4
        const val ONE_VIEW_TYPE = 5// 单视图
        const val BANNER_TYPE = 6// 横幅布局
        const val ENTERPRISE_TYPE = 7//企店布局
        const val AREA_ACTIVITY_TYPE = 8//商圈活动
        const val TOOL_GROUP = 9//工具组
        const val ADAPTER_PAUSE = "pause"
        const val ADAPTER_RESUME = "resume"
    }

    /**
     * 子项根据位置插入或更新
     */
    fun setData(bean: MenuBean, position: Int) {
        // An existing module is matched by groupModule plus groupId, not by position.
        val l = this.beanList.find {
            it.first.groupModule == bean.groupModule && it.first.groupId == bean.groupId
        }
        if (l == null) {
            insertData(bean, position)
        } else {
            // When a match exists, the entry at the given position is replaced, not the matched
            // one, and its slot index becomes that position.
            if (position < this.beanList.size) {
                beanList[position] = bean to position
                notifyItemChanged(position, "refresh")
            }
        }
    }

    fun removeData(position: Int) {
        if (position < beanList.size && position >= 0) {
            beanList.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    /**
     * For example, with stored indices [0, 2, 5] and index 3, the entry at list position 2 (stored
     * 5) is overwritten with (bean, 3); with index 7, no stored index is large enough, so the pair
     * is appended at position 3.
     */
    private fun insertData(bean: MenuBean, index: Int) {
        var flag = false
        var position = 0
        if (beanList.isNotEmpty()) {
            for (i in beanList.indices) {
                if (index <= beanList[i].second) {
                    flag = true
                    position = i
                    break
                }
            }
            if (!flag) {// 表明插入在最后
                position = beanList.size
            }
        }
        if (!flag) { // 表明插入在最后
            beanList.add(position, bean to index)
            notifyItemInserted(position)
        } else {
            beanList[position] = bean to index
            notifyItemChanged(position, "refresh")
        }
    }

    override fun getItemCount(): Int {
        return beanList.size
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuBaseViewHolder {
        return helperBase.createViewHolder(parent, viewType)
    }

    override fun getItemViewType(position: Int): Int {
        val bean = beanList[position].first
        // A module with no views, no title and no "more" link gets EMPTY_TYPE whatever its own
        // viewType is.
        return if (bean.viewList.isEmpty() && !bean.showTitle && !bean.showMore) {
            EMPTY_TYPE
        } else {
            bean.viewType
        }
    }

    override fun onBindViewHolder(holder: MenuBaseViewHolder, position: Int) {
        val bean = beanList[position]
        // The current adapter position is written back into the bean before binding, so it stays
        // up to date after inserts and removals.
        bean.first.position = position
        holder.showTitle(bean.first)
        holder.bind(bean.first)
    }

    override fun onBindViewHolder(
        holder: MenuBaseViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        if (payloads.isNotEmpty()) {
            // Only the first payload is checked; any other payload, such as "refresh", falls
            // through to a full rebind.
            if (ADAPTER_RESUME == payloads[0]) {
                holder.resume()
                return
            } else if (ADAPTER_PAUSE == payloads[0]) {
                holder.pause()
                return
            }
        }
        val bean = beanList[position]
        bean.first.position = position
        holder.showTitle(bean.first)
        holder.bind(bean.first)
    }
}
