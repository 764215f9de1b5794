/*
 * Supplies the default index-menu behaviour. initMenuBean builds a group's item views on
 * Dispatchers.Default through a factory cached per group id, then turns the result into a
 * MenuBean. Failures during item creation become an empty result, so a MenuBean is still produced.
 * createViewHolder maps four view types to the default holders and leaves all other types to the
 * base helper.
 */
package cn.welverex.lzm.connector.menu.impl

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.menu.MenuItemCreateResult
import cn.welverex.lzm.connector.menu.adapter.viewholder.IndexMenuBaseViewHelper
import cn.welverex.lzm.connector.menu.adapter.viewholder.MenuBaseViewHolder
import cn.welverex.lzm.connector.menu.bean.MenuBean
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.menu.bean.createMenuItem
import cn.welverex.lzm.connector.menu.impl.viewholder.DefaultMenuFoldingViewHolder
import cn.welverex.lzm.connector.menu.impl.viewholder.DefaultMenuOneChildViewHolder
import cn.welverex.lzm.connector.menu.impl.viewholder.DefaultMenuPageHorizontalViewHolder
import cn.welverex.lzm.connector.menu.impl.viewholder.DefaultMenuPageScrollViewHolder
import cn.welverex.lzm.connector.menu.service.IndexVm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

open class DefaultIndexMenuViewHelper : IndexMenuBaseViewHelper() {

    override fun init(context: Context) {
    }

    override suspend fun initMenuBean(
        context: Context,
        indexVm: IndexVm,
        owner: LifecycleOwner,
        group: MenuGroup,
        position: Int,
    ): MenuBean {
        return withContext(Dispatchers.Default) {
            // Any exception from the factory lookup or from createItemViews is printed and
            // replaced by an empty MenuItemCreateResult before createMenuItem runs.
            group.createMenuItem(context, position, kotlin.runCatching {
                // A factory is created once per groupId and reused from the inherited map on later
                // calls for the same group.
                var factory = map[group.groupId]
                if (factory == null) {
                    factory = DefaultMenuItemViewFactoryImpl()
                    map[group.groupId] = factory
                }
                factory.createItemViews(context, indexVm, owner, group)
            }.onFailure { it.printStackTrace() }
                .getOrElse { MenuItemCreateResult(listOf()) })
        }
    }

    override fun createViewHolder(parent: ViewGroup, viewType: Int): MenuBaseViewHolder {
        // The inflation is lazy, so the layout is inflated only for view types 5, 2, 3 and 4. Any
        // other type goes to super without inflating this layout.
        val getItemView = lazy {
            LayoutInflater.from(parent.context)
                .inflate(R.layout.connector_item_menu_layout, parent, false)
        }
        return if (viewType == 5) {
            DefaultMenuOneChildViewHolder(getItemView.value)
        } else if (viewType == 2) {
            DefaultMenuFoldingViewHolder(getItemView.value)
        } else if (3 == viewType) {
            DefaultMenuPageHorizontalViewHolder(getItemView.value)
        } else if (4 == viewType) {
            DefaultMenuPageScrollViewHolder(getItemView.value)
        } else {
            super.createViewHolder(parent, viewType)
        }
    }
}
