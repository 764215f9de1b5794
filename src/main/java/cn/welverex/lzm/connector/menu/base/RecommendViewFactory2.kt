/*
 * Builds the recommended-dish views for a menu group. createItemViews switches to the main thread
 * and suspends until indexVm's recommendation LiveData reports success or failure. On success, the
 * groups stored under the "groups" key are flattened into one goods list on a background
 * coroutine, and the names of the non-empty groups are collected. Item views are kept in viewList
 * between calls, added to when there are more goods than views, and bound to the goods on the main
 * thread, with surplus views hidden. A failure or empty data yields a result with no views.
 */
package cn.welverex.lzm.connector.menu.base

import android.content.Context
import android.view.View

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.connector.menu.MenuItemCreateResult
import cn.welverex.lzm.connector.menu.MenuItemViewFactory
import cn.welverex.lzm.connector.menu.bean.Goods
import cn.welverex.lzm.connector.menu.bean.GoodsGroup
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.menu.service.IndexVm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.abs

/**
 * 推荐菜品view制作者
 */
class RecommendViewFactory2 : MenuItemViewFactory {

    /**
     * Reused across calls and never shrunk, so views beyond the current goods count are hidden
     * rather than removed.
     */
    private val viewList: MutableList<RecommendItemView2> = ArrayList()

    override suspend fun createItemViews(context: Context, indexVm: IndexVm, owner: LifecycleOwner, menuGroup: MenuGroup): MenuItemCreateResult {

        // LiveData.observe must be called on the main thread.
        return withContext(Dispatchers.Main) {
            // A null from failure or empty data becomes a result with an empty view list.
            getRecommendAwait(indexVm, context, menuGroup, owner) ?: MenuItemCreateResult(emptyList())
        }
    }

    /**
     * Turns the LiveData callback into a suspension; the continuation is resumed here on failure,
     * or later by initView.
     */
    private suspend fun getRecommendAwait(indexVm: IndexVm, context: Context, menuGroup: MenuGroup, owner: LifecycleOwner): MenuItemCreateResult? = suspendCoroutine { cont ->
        indexVm.getRecommend(menuGroup.isNet, !menuGroup.isNet).observe(owner, Observer {
            // Other states, such as loading, are ignored, and the coroutine stays suspended.
            if (it.state === ResourceState.Success) {
                initView(context, it, cont)
            } else if (it.state === ResourceState.Failure) {
                cont.resume(null)
            }
        })

    }

    private fun initView(
        context: Context,
        it: Resource<Map<String, List<GoodsGroup>?>?>,
        cont: Continuation<MenuItemCreateResult?>
    ) {
        GlobalScope.launch(Dispatchers.Default) {
            val groupList: MutableList<GoodsGroup> = ArrayList()
            // Only the "groups" key is read, and a null map or a missing key gives an empty list.
            groupList.addAll(it.data?.get("groups") ?: emptyList());

            if (groupList.isEmpty()) {
                cont.resume(null)
                return@launch
            }
            val goodsList: MutableList<Goods> = ArrayList()
            val goodsName: MutableList<String> = ArrayList()
            // Groups without goods add neither a name nor goods: groups A with 2 goods, B with 0
            // and C with 1 give names [A, C] and 3 goods.
            groupList.forEach { goodsGroup ->
                if (goodsGroup.goods.isNotEmpty()) {
                    goodsName.add(goodsGroup.groupName)
                    goodsList.addAll(goodsGroup.goods)
                }
            }
            if (goodsList.isEmpty()) {
                cont.resume(null)
                return@launch
            }

            val viewListCache = viewList
            val viewCache = withContext(Dispatchers.Default) {
                val haveView = ArrayList<View>()

                if (goodsList.isEmpty()) {
                    return@withContext haveView
                }
                // With 5 goods and 3 cached views, offset is 2 and two views are created; with 2
                // goods and 5 cached views, offset is -3 and the last three views are hidden.
                val offset = goodsList.size - viewListCache.size
                if (offset > 0) {
                    for (i in 0 until offset) {
                        viewListCache.add(RecommendItemView2(context))
                    }
                }

                // This is a child of withContext's scope, so withContext returns only after this
                // block has filled haveView.
                launch(Dispatchers.Main.immediate) {
                    if (offset < 0) {
                        for (i in 0 until abs(offset)) {
                            viewListCache.getOrNull(viewListCache.size - 1 - i)?.visibility = View.GONE
                        }
                    }
                    for (i in goodsList.indices) {
                        // After the growth step the cache holds at least as many views as there
                        // are goods, so this index exists.
                        val itemView = viewListCache[i]
                        val goods = goodsList[i]
                        itemView.initData(goods);
                        itemView.visibility = View.VISIBLE
                        haveView.add(itemView)
                    }
                }

                return@withContext haveView;
            }
            // The views are in goods order, next to the collected group names.
            cont.resume(MenuItemCreateResult(viewCache, goodsName))
        }
    }

    override fun refresh() {

    }

}
