/*
 * Handles a paged list where a LoadMoreAdapter, not the refresh layout, deals with further pages.
 * setupRefreshLoadMore installs that adapter and switches off the layout's own load more, which
 * leaves the layout for pull-down refresh only. loadData repeats the parent's request, parse and
 * paging steps. It reports finishing and the no-more-data flag to the adapter and notifies the
 * adapter instead of listAdapter.
 */
package cn.welverex.lzm.common.ui

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.adapter.LoadMoreAdapter
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.ListParams
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.util.gson
import cn.welverex.lzm.common.widget.LzmRefreshHeader

import com.google.gson.internal.LinkedTreeMap

/**
 * 描    述：由 LoadMoreAdapter 负责加载更多的列表页，刷新控件只负责下拉刷新
 *
 */
internal interface ILoadMoreListDataUI<T> : IListDataUi<T> {

    /**
     * This adapter is placed on the RecyclerView and receives every change notification for
     * dataList.
     */
    fun getLoadMoreAdapter(): LoadMoreAdapter<out RecyclerView.ViewHolder>

    override fun setupRefreshLoadMore() {
        getRecyclerView().layoutManager = getLayoutManager()
        getRecyclerView().adapter = getLoadMoreAdapter()
        getRefreshLayout().setOnRefreshLoadMoreListener(this)
        try {
            getRefreshLayout().setRefreshHeader(LzmRefreshHeader(getUiContext()!!))
            // Because this sits inside the try, an exception from the header line above skips it
            // and leaves the layout's load more setting as it was.
            getRefreshLayout().setEnableLoadMore(false)
            getRefreshLayout().setHeaderHeight(110f)
        } catch (e: Exception) {
        }
    }

    /**
     * The page arithmetic matches IListDataUi.loadData: with pages = 3, pageNum goes 1→2→3, and
     * the last page sets no more data. The parts that differ are which object is told about
     * finishing and insertions.
     */
    override fun loadData(isRefresh: Boolean) {
        if (isRefresh) {
            doRefresh()
        }
        listVm.loadData(getUrl(), ListParams(pageSize, if (isRefresh) 1 else pageNum, getExtraParams()))
            .observe(getOwner(), object : Observer<Resource<ListResponse<LinkedTreeMap<String, Any>>>> {
                override fun onChanged(res: Resource<ListResponse<LinkedTreeMap<String, Any>>>) {
                    when (res.state) {
                        ResourceState.Loading -> {
                            loading()
                        }
                        ResourceState.Success -> {
                            val currentSize: Int = dataList.size
                            val response: ListResponse<T> = gson.fromJson(
                                gson.toJson(res.data),
                                getDataType()
                            )
                            var noMoreData: Boolean
                            if (isRefresh) pageNum = 1
                            if (pageNum < response.pages) { // 如果当前页小于总页数
                                pageNum = response.pageNum + 1;
                                noMoreData = false
                            } else { // 如果当前页等于/大于总页数
                                noMoreData = true
                            }
                            covertResponse(response)
                            if (isRefresh) {
                                getRefreshLayout().finishRefresh()
                                dataList.clear()
                            } else {
                                getRefreshLayout().finishLoadMore()
                                // Both the layout and the adapter are told the load ended,
                                // although setupRefreshLoadMore switched off the layout's load
                                // more.
                                getLoadMoreAdapter().finishLoadMore()
                            }
                            // The no-more-data flag goes to the adapter; the refresh layout's own
                            // flag is not set here.
                            getLoadMoreAdapter().setNoMoreData(noMoreData)
                            dataList.addAll(covertData(response.list))
                            if (isRefresh) {
                                getLoadMoreAdapter().notifyDataSetChanged()
                            } else {
                                // Only the new range is announced: 20 items plus 10 fetched
                                // inserts 10 at position 20.
                                getLoadMoreAdapter().notifyItemRangeInserted(currentSize, dataList.size - currentSize)
                            }
                            loadSuccess()
                        }
                        ResourceState.Failure -> {
                            // On failure the page counter and list stay unchanged, so the next
                            // load more asks for the same page again.
                            if (isRefresh) {
                                getRefreshLayout().finishRefresh()
                            } else {
                                getLoadMoreAdapter().finishLoadMore()
                            }
                            loadFailed(res.message)
                        }
                        else -> {
                        }
                    }
                }
            })
    }
}
