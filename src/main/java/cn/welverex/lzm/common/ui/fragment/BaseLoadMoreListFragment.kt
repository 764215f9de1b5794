/*
 * Adds paged loading to the list fragment: the RecyclerView shows listAdapter wrapped in a
 * LoadMoreAdapter whose load-more callback calls loadData(false), while the refresh layout only
 * handles pull-to-refresh. loadData requests a page through listVm and observes the result,
 * converts the raw data via gson into a ListResponse of getDataType(), advances pageNum and
 * replaces or appends to dataList before notifying the adapter. Failures end the pending refresh
 * or load-more and pass the message to loadFailed.
 */
package cn.welverex.lzm.common.ui.fragment

import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.adapter.LoadMoreAdapter
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.ListParams
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.ui.IListDataUi
import cn.welverex.lzm.common.util.gson
import cn.welverex.lzm.common.widget.LzmRefreshHeader
import androidx.lifecycle.Observer

abstract class BaseLoadMoreListFragment<T> : BaseListFragment<T>, IListDataUi<T> {
    constructor() : super()

    constructor(contentLayoutId: Int) : super(contentLayoutId)

    override fun setup() {
        dataList = ArrayList()
        initLayout()
        setupRefreshLoadMore()
    }

    /**
     * Built on first use, so listAdapter must be ready when setupRefreshLoadMore first reads this.
     */
    val loadMoreAdapter: LoadMoreAdapter<out RecyclerView.ViewHolder> by lazy {
        LoadMoreAdapter(listAdapter) {
            loadData(false)
        }
    }

    override fun setupRefreshLoadMore() {
        getRecyclerView().apply {
            layoutManager = this@BaseLoadMoreListFragment.getLayoutManager()
            adapter = loadMoreAdapter
        }

        getRefreshLayout().apply {
            setOnRefreshLoadMoreListener(this@BaseLoadMoreListFragment)
            try {
                setRefreshHeader(LzmRefreshHeader(getUiContext()!!))
                // Load-more is driven by loadMoreAdapter's footer, not by the refresh layout.
                setEnableLoadMore(false)
                setHeaderHeight(110f)
            } catch (e: Exception) {
            }
        }
    }

    override fun loadData(isRefresh: Boolean) {
        if (isRefresh) {
            doRefresh()
        }

        // A refresh always requests page 1, otherwise the current pageNum; each call attaches a
        // new observer to the returned result.
        listVm.loadData(getUrl(), ListParams(pageSize, if (isRefresh) 1 else pageNum, getExtraParams()))
            .observe(getOwner(), Observer { resource ->
                when (resource.state) {
                    ResourceState.Success -> {
                        // Size before appending, used as the start position for the insert
                        // notification.
                        val oldLastPosition = dataList.size
                        // Round-trips through JSON to turn the untyped data into the concrete type
                        // given by getDataType().
                        val response: ListResponse<T> = gson.fromJson(
                            gson.toJson(resource.data), getDataType()
                        )


                        if (isRefresh) {
                            pageNum = 1
                        }
                        var noMoreData = true
                        // Example: pageNum 2, pages 5 and response.pageNum 2 give next pageNum 3
                        // and more data; once pageNum reaches pages, noMoreData stays true.
                        if (pageNum < response.pages) {
                            pageNum = response.pageNum + 1
                            noMoreData = false
                        }

                        // Runs before a refresh clears dataList, so it still sees the previous
                        // items.
                        covertResponse(response)
                        if (isRefresh) {
                            getRefreshLayout().finishRefresh()
                            // Cleared only on success, so a failed refresh keeps the old items on
                            // screen.
                            this.dataList.clear()
                        } else {
                            getRefreshLayout().finishLoadMore()
                            loadMoreAdapter.finishLoadMore()
                        }

                        loadMoreAdapter.setNoMoreData(noMoreData)
                        this.dataList.addAll(covertData(response.list))
                        if (isRefresh) {
                            loadMoreAdapter.notifyDataSetChanged()
                        } else {
                            // Example: 10 items before and 10 added notifies an insert at position
                            // 10 with count 10.
                            loadMoreAdapter.notifyItemRangeInserted(
                                oldLastPosition, dataList.size - oldLastPosition
                            )
                        }
                        loadSuccess()
                    }
                    ResourceState.Failure -> {
                        if (isRefresh) {
                            getRefreshLayout().finishRefresh()
                        } else {
                            // Load-more failures only finish the adapter's footer, because the
                            // refresh layout's own load-more is off.
                            loadMoreAdapter.finishLoadMore()
                        }

                        loadFailed(resource.message)
                    }
                    ResourceState.Loading -> loading()
                    else -> {
                    }
                }
            })
    }
}
