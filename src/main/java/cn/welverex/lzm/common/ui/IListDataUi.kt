/*
 * Drives a paged list screen. setupRefreshLoadMore wires the RecyclerView and a SmartRefreshLayout
 * so that pull-down calls onRefresh and pull-up calls onLoadMore, and both go through loadData.
 * loadData asks listVm for one page and observes the result on getOwner(). On success it re-parses
 * the loosely typed data into the implementer's type through getDataType, then updates pageNum,
 * dataList and the adapter. State carried between calls lives in the implementer's pageNum and
 * dataList, and setupRefreshLoadMore must run before the first load so the listener and adapter
 * are attached.
 */
package cn.welverex.lzm.common.ui

import android.content.Context

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.ListParams
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.ui.vm.ListVm
import cn.welverex.lzm.common.util.gson
import cn.welverex.lzm.common.widget.LzmRefreshHeader

import com.google.gson.internal.LinkedTreeMap
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

import java.lang.reflect.Type

/**
 * 描    述：用于实现列表请求，当你的 Activity 或 Fragment 实现了此接口之后对于下拉刷新、上拉加载的页面不用处理了，只要实现少数几个方法即可
 *
 */
internal interface IListDataUi<T> : OnRefreshLoadMoreListener {
    /**
     * owner
     * */
    fun getOwner(): LifecycleOwner

    /**
     * 上下文
     * */
    fun getUiContext(): Context?
    var listVm: ListVm
    /**
     * loadData mutates dataList and then notifies this adapter, so it is expected to render
     * dataList's items.
     */
    var listAdapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>
    fun getRecyclerView(): RecyclerView
    fun getRefreshLayout(): SmartRefreshLayout
    var dataList: ArrayList<T>
    fun getLayoutManager(): RecyclerView.LayoutManager

    /**
     * 设置页面大小
     * */
    var pageSize: Int

    /**
     * 当前页码
     * */
    var pageNum: Int

    /**
     * 请求url
     * */
    fun getUrl(): String

    /**
     * 用于解析返回数据的类型
     * */
    fun getDataType(): Type

    /**
     * 除了pageSize 和pageNum 之外其他的参数都需要通过这种方式添加
     * */
    fun getExtraParams(): Map<String, String>?

    /**
     * 加载数据开始时调用此方法设置引导页状态
     */
    fun doRefresh() {}

    /**
     * 加载失败，请在合适的时机展示失败页
     */
    fun loadFailed(msg: String?)

    /**
     * 加载成功，请在适当的时机更新空页图或列表
     */
    fun loadSuccess()

    /**
     * 列表展示加载中状态 请合理展示相应 UI
     */
    fun loading()

    /**
     * 初始化请统一在此方法进行 在view 相关生命周期之后调用此预留方法
     */
    fun initLayout()

    /**
     * Hook that receives each parsed response on success before its list is appended; the default
     * returns it unchanged.
     */
    fun covertResponse(response: ListResponse<T>): ListResponse<T> {
        return response;
    }

    /**
     * Applied to each page's list right before it is appended to dataList; the default passes it
     * through as is.
     */
    fun covertData(list: List<T>): List<T> {
        return list;
    }

    /**
     * 配置刷新加载控件
     * */
    fun setupRefreshLoadMore() {
        getRecyclerView().layoutManager = getLayoutManager()
        getRecyclerView().adapter = listAdapter
        getRefreshLayout().setOnRefreshLoadMoreListener(this)
        // Any exception from building or setting the header and footer is swallowed, and the
        // adapter and listener set above stay in place; a null getUiContext() throws at the !! and
        // skips all three calls.
        try {
            getRefreshLayout().setRefreshHeader(LzmRefreshHeader(getUiContext()!!))
            getRefreshLayout().setRefreshFooter(ClassicsFooter(getUiContext()))
            getRefreshLayout().setHeaderHeight(110f)
        } catch (e: Exception) {
        }
    }

    /**
     * 加载数据 ，主要用于首次和重新加载时操作，下拉刷新和上拉加载内部已做操作
     * @param isRefresh 是否从第一页重新加载
     */
    fun loadData(isRefresh: Boolean) {
        if (isRefresh) {
            doRefresh()
        }
        // A refresh always requests page 1; otherwise pageNum is used, which the previous success
        // already advanced to the next page.
        listVm.loadData(getUrl(), ListParams(pageSize, if (isRefresh) 1 else pageNum, getExtraParams()))
            .observe(getOwner(), object : Observer<Resource<ListResponse<LinkedTreeMap<String, Any>>>> {
                override fun onChanged(res: Resource<ListResponse<LinkedTreeMap<String, Any>>>) {
                    when (res.state) {
                        ResourceState.Loading -> {
                            loading()
                        }
                        ResourceState.Success -> {
                            val currentSize: Int = dataList.size
                            // Items arrive as LinkedTreeMap, so they are serialized back to JSON
                            // and parsed again; getDataType() must therefore describe the whole
                            // ListResponse<T>, not just T.
                            val response: ListResponse<T> = gson.fromJson(
                                gson.toJson(res.data),
                                getDataType()
                            )
                            var noMoreData: Boolean
                            if (isRefresh) pageNum = 1
                            // With pages = 3: a refresh sets pageNum to 1, and 1 < 3 makes it
                            // response.pageNum + 1 = 2; loading page 2 makes it 3; loading page 3
                            // finds 3 not below 3, so noMoreData becomes true and pageNum stays 3.
                            if (pageNum < response.pages) { // 如果当前页小于总页数
                                pageNum = response.pageNum + 1;
                                noMoreData = false
                            } else { // 如果当前页等于/大于总页数
                                noMoreData = true
                            }
                            covertResponse(response)
                            // The old items are cleared only once a refresh succeeds, so a failed
                            // refresh leaves them in dataList.
                            if (isRefresh) {
                                getRefreshLayout().finishRefresh()
                                dataList.clear()
                            } else {
                                getRefreshLayout().finishLoadMore()
                            }
                            getRefreshLayout().setNoMoreData(noMoreData)
                            dataList.addAll(covertData(response.list))
                            if (isRefresh) {
                                listAdapter.notifyDataSetChanged()
                            } else {
                                // Only the appended range is announced: 20 items before and 10
                                // added gives an insert of 10 at position 20.
                                listAdapter.notifyItemRangeInserted(currentSize, dataList.size - currentSize)
                            }
                            loadSuccess()
                        }
                        ResourceState.Failure -> {
                            // Failure only ends the matching animation; pageNum and dataList are
                            // untouched, so retrying load more asks for the same page.
                            if (isRefresh) {
                                getRefreshLayout().finishRefresh()
                            } else {
                                getRefreshLayout().finishLoadMore()
                            }
                            loadFailed(res.message)
                        }
                        else -> {
                        }
                    }
                }
            })
    }

    /**
     * pageNum is reset only when the refresh succeeds (see loadData), so a failed refresh keeps paging.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        loadData(true)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        loadData(false)
    }
}
