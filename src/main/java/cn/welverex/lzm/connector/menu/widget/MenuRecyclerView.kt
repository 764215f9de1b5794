/*
 * A RecyclerView that keeps its menu adapter in step with a list of menu groups. initData first
 * removes entries whose group is no longer listed, then builds each group's MenuBean on the
 * Default dispatcher and hands it to the adapter on the main thread. resume and pause pass a
 * payload to items of viewType 3.
 */
package cn.welverex.lzm.connector.menu.widget

import android.content.Context
import android.util.AttributeSet
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.connector.HostHelper
import cn.welverex.lzm.connector.menu.adapter.viewholder.IndexMenuBaseViewHelper
import cn.welverex.lzm.connector.menu.bean.MenuBean
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.menu.service.IndexVm
import kotlinx.coroutines.Dispatchers.Default
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MenuRecyclerView constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    /**
     * 懒加载获取ViewHelper
     */
    private val viewHelper: IndexMenuBaseViewHelper by lazy {
        // The lookup runs on first access. Because init touches viewHelper, a missing route makes
        // the constructor throw.
        val helper = ARouterUtil.navigation<HostHelper>("/host/IndexMenuViewHolderFactory")
            ?: throw IllegalStateException("没有找到IndexMenuHelper的实现类")
        helper.indexMenuBaseViewHelper()
    }

    private val menuAdapter: MenuAdapter by lazy {
        MenuAdapter(ArrayList(), viewHelper)
    }

    private var initDataJob: Job? = null

    init {
        viewHelper.initRecyclerView(this)
        this.adapter = menuAdapter
    }

    fun initData(indexVm: IndexVm, owner: LifecycleOwner, menuGroupList: List<MenuGroup>) {
        try {
            // Cancelling the old job also cancels its child launches, so an earlier run cannot
            // keep adding beans after a newer list arrives.
            initDataJob?.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        initDataJob = GlobalScope.launch {
            //删除接口返回来的列表中没有的menu
            menuAdapter.beanList
                .filter { pair ->
                    var exit = false
                    // The labeled run lets the scan stop at the first group with the same
                    // groupModule and groupId. An entry is kept for removal only when no group
                    // matches.
                    run breaked@{
                        menuGroupList.forEach {
                            if (it.groupModule == pair.first.groupModule && it.groupId == pair.first.groupId) {
                                exit = true
                                return@breaked
                            }
                        }
                    }
                    exit.not()
                }
                .let {
                    // Removal is posted to the main thread because the adapter is changed there.
                    // Each index is looked up again, since earlier removals shift later positions.
                    launch(Main.immediate) {
                        it.forEach { beanPair ->
                            menuAdapter.removeData(menuAdapter.beanList.indexOf(beanPair))
                        }
                    }
                }

            // Maps groupId to its place in the new list; for ids [7, 9] this gives {7: 0, 9: 1}.
            // If a groupId repeats, the last index wins.
            val serviceIndex = mutableMapOf<Int, Int>()
            menuGroupList.forEachIndexed { index, menu ->
                serviceIndex[menu.groupId] = index
            }

            menuGroupList.forEach { menu ->
                initMenuBean(context, indexVm, owner, menu, serviceIndex[menu.groupId] ?: -1) {
                    try {
                        // The bean carries the slot it belongs to. A failing insert is only
                        // logged, so the remaining groups still load.
                        menuAdapter.setData(it, it.position)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

    }

    /**
     * 在后台线程初始化MenuBean,然后在主线程回调refresh
     */
    private suspend inline fun initMenuBean(
        context: Context,
        indexVm: IndexVm,
        owner: LifecycleOwner,
        menu: MenuGroup,
        position: Int,
        crossinline refresh: (MenuBean) -> Unit
    ) = withContext(Default) {
        viewHelper
            .initMenuBean(context, indexVm, owner, menu, position)
            .let {
                // withContext waits for this child, so groups are built and delivered one after
                // another, in list order.
                launch(Main.immediate) { refresh.invoke(it) }
            }
    }

    fun resume() {
        menuAdapter.beanList.forEachIndexed { index, pair ->
            if (pair.first.viewType == 3) {
                // Sending a "resume" payload rather than a full rebind lets the holder react
                // without redrawing the item.
                menuAdapter.notifyItemChanged(index, "resume")
            }
        }
    }

    fun pause() {
        menuAdapter.beanList.forEachIndexed { index, pair ->
            if (pair.first.viewType == 3) {
                menuAdapter.notifyItemChanged(index, "pause")
            }
        }
    }
}
