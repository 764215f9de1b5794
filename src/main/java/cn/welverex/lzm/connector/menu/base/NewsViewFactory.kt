/*
 * Builds one menu item view that shows park news, suspending until the view model's news data
 * arrives. createItemViews runs on the main thread and waits in getIndexNewsAwait for the observer
 * to see success or failure; success goes through initView. The parkNews, newsAdapter and rcvNews
 * fields persist across calls, so only the first non-empty load creates the RecyclerView and later
 * loads reuse it.
 */
package cn.welverex.lzm.connector.menu.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.menu.MenuItemCreateResult
import cn.welverex.lzm.connector.menu.MenuItemViewFactory
import cn.welverex.lzm.connector.menu.adapter.NewsAdapter
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.menu.bean.ParkNews
import cn.welverex.lzm.connector.menu.service.IndexVm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class NewsViewFactory : MenuItemViewFactory {
    /**
     * The same list instance is handed to NewsAdapter, so clearing and refilling it and then
     * notifying the adapter updates the shown rows.
     */
    private val parkNews = mutableListOf<ParkNews>()
    private var newsAdapter: NewsAdapter? = null
    private var rcvNews: RecyclerView? = null

    override fun getItemStyle(menuGroup: MenuGroup): Int {
        return super.getItemStyle(menuGroup)
    }

    override suspend fun createItemViews(
        context: Context,
        indexVm: IndexVm,
        owner: LifecycleOwner,
        menuGroup: MenuGroup
    ): MenuItemCreateResult = withContext(Dispatchers.Main) {
        val view = getIndexNewsAwait(indexVm, context, menuGroup, owner)
        // Yields an empty list when no view exists yet, as after a failed or empty first load.
        MenuItemCreateResult(view?.let { listOf(it) } ?: emptyList())
    }

    override fun refresh() {}

    private suspend fun getIndexNewsAwait(
        indexVm: IndexVm,
        context: Context,
        menuItem: MenuGroup,
        lifecycleOwner: LifecycleOwner
    ): View? = suspendCoroutine { cont ->
        val isNet = menuItem.isNet
        // Passes isNet and its negation as the two flags, so exactly one is true.
        indexVm.getIndexNews(isNet, !isNet)
            .observe(lifecycleOwner) { t ->
                if (t.state == ResourceState.Success) {
                    initView(context, t, cont)
                } else if (t.state == ResourceState.Failure) {
                    // On failure, resumes with the view from an earlier successful load, or null
                    // if none was built.
                    cont.resume(rcvNews)
                }
            }
    }

    // Fills the news list on the main thread and resumes cont with the list view
    private fun initView(
        context: Context,
        t: Resource<ListResponse<ParkNews>?>,
        cont: Continuation<View?>
    ) {
        GlobalScope.launch(Dispatchers.Main) {
            parkNews.clear()
            parkNews.addAll(t.data?.list ?: emptyList())
            // Empty data never creates the view; an existing adapter is only told its list is now
            // empty.
            if (parkNews.isEmpty()) {
                newsAdapter?.notifyDataSetChanged()
                cont.resume(rcvNews)
                return@launch
            }
            // The view and adapter are built once, on the first non-empty load.
            if (newsAdapter == null) {
                rcvNews =
                    LayoutInflater.from(context).inflate(R.layout.connector_item_common_recyclerview_layout, null) as RecyclerView
                newsAdapter = NewsAdapter(context, parkNews)
                rcvNews!!.layoutManager = LinearLayoutManager(context)
                rcvNews!!.adapter = newsAdapter
            } else {
                newsAdapter!!.notifyDataSetChanged()
            }
            cont.resume(rcvNews)
        }
    }
}
