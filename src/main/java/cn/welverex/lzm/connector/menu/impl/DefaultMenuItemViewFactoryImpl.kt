/*
 * Serves as the default per-group factory and keeps the base item-view creation unchanged. Because
 * the class is open, it can be subclassed to change how one group's views are built.
 */
package cn.welverex.lzm.connector.menu.impl

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import cn.welverex.lzm.connector.menu.BaseMenuItemViewFactoryImpl
import cn.welverex.lzm.connector.menu.MenuItemCreateResult
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.menu.service.IndexVm

open class DefaultMenuItemViewFactoryImpl : BaseMenuItemViewFactoryImpl() {


    override suspend fun createItemViews(
        context: Context,
        indexVm: IndexVm,
        owner: LifecycleOwner,
        menuGroup: MenuGroup,
    ): MenuItemCreateResult {

        // Delegates entirely to the base implementation.
        return super.createItemViews(context, indexVm, owner, menuGroup)
    }
}
