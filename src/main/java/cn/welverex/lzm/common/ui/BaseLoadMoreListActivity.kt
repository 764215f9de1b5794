/*
 * Paged list screen: a lazily built LoadMoreAdapter wraps listAdapter and asks for the next page,
 * while pull-to-refresh reloads page 1. Each loadData call observes listVm's result, and on
 * success it advances pageNum, merges the items into dataList and notifies the adapter.
 */
package cn.welverex.lzm.common.ui

import android.content.Context

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.adapter.LoadMoreAdapter
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.ListParams
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.util.gson
import cn.welverex.lzm.common.widget.LzmRefreshHeader

/**
 * Description: 当有分页时使用该类，不分页时使用[BaseListActivity]
 */
abstract class BaseLoadMoreListActivity<T> : BaseListActivity<T>(), IListDataUi<T> {
    /**
     * Created on first access, so listAdapter must be ready by then; setupRefreshLoadMore is where
     * it is first touched. Its callback loads the next page with loadData(false).
     */
    val loadMoreAdapter: LoadMoreAdapter<out RecyclerView.ViewHolder> by lazy {
        LoadMoreAdapter(listAdapter) { loadData(false) }
    }

    override fun setup() {
        dataList = ArrayList()
        initLayout()
        setupRefreshLoadMore()
    }

    override fun setupRefreshLoadMore() {
        getRecyclerView().layoutManager = getLayoutManager()
        getRecyclerView().adapter = loadMoreAdapter
        getRefreshLayout().setOnRefreshLoadMoreListener(this)
        try {
            getRefreshLayout().setRefreshHeader(LzmRefreshHeader(getUiContext()))
            // The refresh layout's own load-more stays off, and paging is driven by
            // loadMoreAdapter instead; exceptions from these header calls are swallowed.
            getRefreshLayout().setEnableLoadMore(false)
            getRefreshLayout().setHeaderHeight(110f)
        } catch (ignored: Exception) {
        }
    }

    override fun getUiContext(): Context = this

     /**
     * 分页刷新接口,pageNum从1开始
     */
    override fun loadData(isRefresh: Boolean) {
        //下拉刷新时，重置页码
        if (isRefresh) {
            doRefresh()
        }
        // A refresh fetches page 1; pageNum is reset only when it succeeds.
        listVm.loadData(getUrl(), ListParams(pageSize, if (isRefresh) 1 else pageNum, getExtraParams())).observe(getOwner(), Observer {
            when (it.state) {
                ResourceState.Success -> {
                    //保存当前列表数据的数量
                    val startSize = dataList.size

                    //是否没有下一页
                    var noMoreData = false
                    if (isRefresh) pageNum = 1

                    //解析数据
                    val response = gson.fromJson<ListResponse<T>>(gson.toJson(it.data), getDataType())
                    // The page counter, not response.pageNum, is compared with the total. With
                    // pages = 3, pageNum becomes 2 after page 1 loads; after page 3, 3 < 3 fails
                    // and noMoreData is set.
                    if (pageNum < response.pages) {
                        pageNum = response.pageNum + 1
                    } else {
                        noMoreData = true
                    }

                    //转换响应
                    covertResponse(response)

                    //更新Adapter
                    if (isRefresh) {
                        //刷新时，重置所有数据
                        getRefreshLayout().finishRefresh()
                        // Old items are cleared only on success, so a failed refresh keeps the
                        // current list.
                        dataList.clear()
                    } else {
                        //加载更多时，结束加载状态
                        getRefreshLayout().finishLoadMore()
                        loadMoreAdapter.finishLoadMore()
                    }

                    //设置是否有下一页
                    loadMoreAdapter.setNoMoreData(noMoreData)

                    //添加数据
                    dataList.addAll(covertData(response.list))

                    if (isRefresh) {
                        //通知全部数据刷新
                        loadMoreAdapter.notifyDataSetChanged()
                    } else {
                        //通知指定范围数据插入
                        loadMoreAdapter.notifyItemRangeInserted(startSize, dataList.size - startSize)
                    }
                    loadSuccess()
                }
                ResourceState.Loading -> loading()
                // pageNum is left as it is, so the next load asks for the same page again.
                ResourceState.Failure -> {
                    if (isRefresh) {
                        getRefreshLayout().finishRefresh()
                    } else {
                        loadMoreAdapter.finishLoadMore()
                    }
                    loadFailed(it.message)
                }
            }
        })
    }
}
