/*
 * Builds the park-activity menu item as a single RecyclerView by observing the view model's
 * park-activity data and turning a Success or Failure result into the return value of a suspend
 * call. createItemViews waits on getParkActivityAwait, whose observer passes successful data to
 * initView, which resumes the waiting call with the view. The activity list, adapter and
 * RecyclerView live in fields, so they are kept and reused across calls.
 */
package cn.welverex.lzm.connector.menu.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.menu.MenuItemCreateResult
import cn.welverex.lzm.connector.menu.MenuItemViewFactory
import cn.welverex.lzm.connector.menu.adapter.ParkActivityAdapter
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.menu.bean.ParkActivity
import cn.welverex.lzm.connector.menu.service.IndexVm
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DiscoveryViewFactory: MenuItemViewFactory{

    /**
     * The same list instance is passed to the adapter and is cleared and refilled in place on each
     * result.
     */
    private val activityList= mutableListOf<ParkActivity>()

    private var activityAdapter: ParkActivityAdapter?= null

    private var rcvDiscovery: RecyclerView? = null

    override suspend fun createItemViews(context: Context,
                                         indexVm: IndexVm,
                                         owner: LifecycleOwner,
                                         menuGroup: MenuGroup): MenuItemCreateResult = withContext(Dispatchers.Main){
        val view = getParkActivityAwait(indexVm, context, menuGroup, owner)
        // A null view, from a failure or from empty data before any view was created, gives an
        // empty item list.
        val list = if (view == null) emptyList() else listOf(view)
        return@withContext MenuItemCreateResult(list)

    }

    override fun refresh() {

    }

    override fun getItemStyle(menuGroup: MenuGroup): Int {
        return super.getItemStyle(menuGroup)
    }


    /**
     * Exactly one source is requested: the network when isNet is true, otherwise the cache. States
     * other than Success and Failure are ignored, so the coroutine stays suspended until one of
     * those arrives.
     */
    private suspend fun getParkActivityAwait(vm: IndexVm, context: Context, menuGroup: MenuGroup, owner: LifecycleOwner) = suspendCoroutine<View?> {
        vm.getParkActivity(useNet = menuGroup.isNet, useCache = !menuGroup.isNet).observe(owner, Observer {res ->
            if (res.state == ResourceState.Success) {
                initView(context, res, it)
            } else if (res.state == ResourceState.Failure) {
                it.resume(null)
            }
        })
    }

    private fun initView(context: Context,
                         res: Resource<ListResponse<ParkActivity>?>,
                         cont: Continuation<View?>) {

        // 切换到主线程
        GlobalScope.launch(Dispatchers.Main) {
            // 保存到本地数据源
            activityList.clear()
            activityList.addAll(res.data?.list ?: emptyList())
            // On empty data the adapter is told the list was cleared, and the existing view, or
            // null if none was created yet, is returned.
            if (activityList.isEmpty()) {
                activityAdapter?.notifyDataSetChanged()
                cont.resume(rcvDiscovery)
                return@launch
            }
            // The first non-empty result inflates the RecyclerView without a parent and gives it a
            // LinearLayoutManager. Later results only notify the existing adapter.
            if (activityAdapter == null) {
                rcvDiscovery = LayoutInflater.from(context).inflate(R.layout.connector_item_common_recyclerview_layout, null) as RecyclerView
                activityAdapter = ParkActivityAdapter(context, activityList)
                rcvDiscovery!!.layoutManager = LinearLayoutManager(context)
                rcvDiscovery!!.adapter = activityAdapter
            } else {
                // 刷新UI
                launch(Dispatchers.Main.immediate) {
                    activityAdapter!!.notifyDataSetChanged()
                }
            }
            cont.resume(rcvDiscovery)
        }


    }


}
