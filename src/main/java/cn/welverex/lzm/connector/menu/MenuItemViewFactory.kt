/*
 * Defines how a menu group is turned into views. createItemViews suspends while it builds them,
 * and refresh reloads the data. The default item style is groupStyle divided by 100 with integer
 * division, so a groupStyle of 305 gives style 3.
 */
package cn.welverex.lzm.connector.menu

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.menu.service.IndexVm

interface MenuItemViewFactory {

    /**
     * 样式
     */
    fun getItemStyle(menuGroup: MenuGroup): Int = menuGroup.groupStyle/100

    /**
     * 创建item数据
     */
    suspend fun createItemViews(context: Context, indexVm: IndexVm,
                                owner: LifecycleOwner,
                                menuGroup: MenuGroup
    ): MenuItemCreateResult

    /**
     * 重新更新数据
     */
    fun refresh()
}
