/*
 * Supplies the views for a service menu group, one per entry of a fixed one-entry list, and reuses
 * inflated views across calls. It inflates any missing views off the main thread, then on the main
 * thread hides surplus ones and shows and collects one view per entry. Each view opens a route
 * with the admin shop URL when clicked.
 */
package cn.welverex.lzm.connector.menu.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import androidx.lifecycle.LifecycleOwner

import cn.welverex.lzm.common.data.entity.JumpEntity
import cn.welverex.lzm.common.net.UrlManager
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.menu.MenuItemCreateResult
import cn.welverex.lzm.connector.menu.MenuItemViewFactory
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.menu.service.IndexVm
import cn.welverex.lzm.connector.route.RouterJumpUtil

import kotlin.math.abs

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class B2bServiceViewFactory : MenuItemViewFactory {

    private val data = listOf("1")

    /**
     * Views kept between calls; index i serves data entry i.
     */
    private val viewList = mutableListOf<View>()

    override suspend fun createItemViews(
        context: Context,
        indexVm: IndexVm,
        owner: LifecycleOwner,
        menuGroup: MenuGroup
    ): MenuItemCreateResult {
        return withContext(Dispatchers.Default) {
            val list = withContext(Dispatchers.Default) {
                mutableListOf<View>().apply {
                    // Empty data returns an empty list right away and leaves the cached views
                    // untouched.
                    if (data.isEmpty()) return@withContext this
                    // A positive diff means views must be inflated; a negative diff means cached
                    // views outnumber entries.
                    val diff = data.size - viewList.size
                    if (diff > 0) {
                        for (i in 0 until diff) {
                            LayoutInflater.from(context)
                                .inflate(R.layout.connector_item_b2b_service_layout, null).let {
                                    it.setOnClickListener {
                                        RouterJumpUtil.onJump(
                                            context,
                                            1003,
                                            JumpEntity(1003, 0, UrlManager.adminShopUrl())
                                        )
                                    }
                                    viewList.add(it)
                                }
                        }
                    }
                    // Visibility changes run on the main thread; withContext waits for this child
                    // coroutine, so the list is filled before it is returned.
                    launch(Dispatchers.Main.immediate) {
                        // Hide the surplus views when there are fewer items than cached views
                        if (diff < 0) {
                            // Walks back from the last cached view and hides abs(diff) views, so
                            // with 3 views and a diff of -2, indices 2 and 1 go GONE.
                            for (i in 0 until abs(diff)) {
                                (viewList.size - 1 - i).also {
                                    if (it >= 0) viewList[it].visibility = View.GONE
                                }
                            }
                        }
                        data.forEachIndexed { index, string ->
                            viewList[index].let {
                                it.visibility = View.VISIBLE
                                add(it)
                            }
                        }
                    }
                }
            }
            MenuItemCreateResult(list)
        }
    }

    override fun refresh() {
    }
}
