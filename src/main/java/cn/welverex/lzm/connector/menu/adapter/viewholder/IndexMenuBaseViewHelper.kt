/*
 * A base helper for one menu group in a list. It caches one item-view factory per group id and
 * sets up a vertical list. By default it builds a menu bean with no items and an empty placeholder
 * row, and subclasses override the open methods to supply real content.
 */
package cn.welverex.lzm.connector.menu.adapter.viewholder

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.menu.MenuItemViewFactory
import cn.welverex.lzm.connector.menu.bean.MenuBean
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.menu.service.IndexVm

import com.alibaba.android.arouter.facade.template.IProvider

abstract class IndexMenuBaseViewHelper : IProvider {

    val map by lazy { mutableMapOf<Int, MenuItemViewFactory>() }

    /**
     * Returns the cached factory for the group's id and calls initFactory only on the first
     * request for that id; later calls ignore initFactory.
     */
    fun getFactory(group: MenuGroup, initFactory: () -> MenuItemViewFactory): MenuItemViewFactory {
        var factory = map[group.groupId]
        return if (factory == null) {
            factory = initFactory()
            map[group.groupId] = factory
            factory
        } else {
            factory
        }
    }

    open fun initRecyclerView(recyclerView: RecyclerView) {
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
    }

    open suspend fun initMenuBean(
        context: Context,
        indexVm: IndexVm,
        owner: LifecycleOwner,
        group: MenuGroup,
        position: Int
    ): MenuBean {
        // The default bean has no items and one column.
        return MenuBean(
            position,
            emptyList(),
            columnNum = 1.0f
        )
    }

    open fun createViewHolder(parent: ViewGroup, viewType: Int): MenuBaseViewHolder {
        return EmptyMenuViewHolder(itemView = View(parent.context).apply {
            id = R.id.recycler_empty_item
            // -1 is MATCH_PARENT, so the row starts full width with zero height.
            layoutParams = ViewGroup.LayoutParams(-1, 0)
        })
    }
}
