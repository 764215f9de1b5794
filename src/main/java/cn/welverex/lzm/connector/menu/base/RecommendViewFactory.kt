/*
 * Builds the recommendation section of a menu as one item view per recommended goods item.
 * createItemViews waits on the main thread for getRecommendAwait, which observes the view model's
 * recommend resource and passes a successful result to initView. initView flattens the goods,
 * reuses pooled views, binds them on the main thread and resumes the waiting coroutine with the
 * views and group names.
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

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RecommendViewFactory : MenuItemViewFactory {

    /**
     * Pool of item views kept between calls. It only grows; views beyond the current item count
     * are hidden rather than removed.
     */
    private val viewList = mutableListOf<RecommendItemView>()

    override fun getItemStyle(menuGroup: MenuGroup): Int {
        return super.getItemStyle(menuGroup)
    }

    override suspend fun createItemViews(context: Context, indexVm: IndexVm, owner: LifecycleOwner, menuGroup: MenuGroup): MenuItemCreateResult {
        return withContext(Dispatchers.Main) {
            getRecommendAwait(indexVm, context, menuGroup, owner) ?: MenuItemCreateResult(emptyList())
        }
    }

    /**
     * 推荐模块view
     */
    private suspend fun getRecommendAwait(vm: IndexVm, context: Context, menuGroup: MenuGroup, owner: LifecycleOwner): MenuItemCreateResult? {
        return suspendCoroutine { cont ->
            val isNet = menuGroup.isNet
            // The negation of isNet is passed as the second flag, so exactly one flag is true.
            // Loading is ignored, so the coroutine resumes only on Success through initView or on
            // Failure.
            vm.getRecommend(isNet, !isNet).observe(owner, Observer { resource ->
                when (resource.state) {
                    ResourceState.Success -> {
                        initView(context, resource, cont)
                    }
                    ResourceState.Failure -> {
                        cont.resume(null)
                    }
                    ResourceState.Loading -> {
                        // don't care
                    }
                }

            })
        }
    }

    private fun initView(context: Context, resource: Resource<Map<String, List<GoodsGroup>?>?>, cont: Continuation<MenuItemCreateResult?>) {
        GlobalScope.launch(Dispatchers.Default) {
            val groupList = ArrayList<GoodsGroup>()
            // A null resource body or a missing "groups" key gives an empty list and a null
            // result.
            val groupData = resource.data?.get("groups") ?: listOf()
            groupList.addAll(groupData)
            if (groupList.isEmpty()) {
                cont.resume(null)
                return@launch
            }

            val dataList = ArrayList<Goods>()
            val groupNameList = mutableListOf<String>()
            // Groups without goods add neither a name nor items, so groupNameList has one name per
            // non-empty group.
            groupList.forEach { goodsGroup ->
                if (goodsGroup.goods.isNotEmpty()) {
                    groupNameList.add(goodsGroup.groupName)
                    dataList.addAll(goodsGroup.goods)
                }
            }

            if (dataList.isEmpty()) {
                cont.resume(null)
                return@launch
            }

            val recycledList = viewList
            val resultViews = withContext(Dispatchers.Default) {
                val visibleViewList = arrayListOf<View>()

                if (dataList.isEmpty())
                    return@withContext visibleViewList

                // raw is how many views the pool lacks. With 3 pooled views and 5 items it is 2,
                // so two views are added. With 5 pooled views and 3 items it is -2.
                val raw = dataList.size - recycledList.size
                if (raw > 0) {
                    for (i in 0 until raw) {
                        recycledList.add(RecommendItemView(context))
                    }
                }

                // withContext returns only after this child launch completes, so visibleViewList
                // is filled before it is returned.
                launch(Dispatchers.Main.immediate) {
                    if (raw < 0) {
                        val size = Math.abs(raw)
                        for (i in 0 until size) {
                            // Hides the last |raw| pooled views. With 5 views and raw -2, indices
                            // 4 and 3 become GONE.
                            val index = recycledList.size - 1 - i
                            if (index >= 0)
                                recycledList[recycledList.size - 1 - i].visibility = View.GONE
                        }
                    }

                    for (i in dataList.indices) {
                        val view = recycledList[i]
                        val data = dataList[i]
                        view.initData(data)
                        view.visibility = View.VISIBLE
                        visibleViewList.add(view)
                    }
                }
                visibleViewList
            }

            // The lists can differ in length: there is one view per goods item but one name per
            // non-empty group.
            cont.resume(MenuItemCreateResult(resultViews as List<View>, groupNameList))


        }
    }

    override fun refresh() {
    }

}
