/*
 * Extension helpers that set up MultipleStatusLayout with the app's error, empty and search views
 * and drive paged list loading into a MyBaseAdapter. State for each layout lives in view tags: the
 * current page number, the running load Job, and the cached SmartRefreshLayout and RecyclerView
 * lookups. loadList cancels the previous job and launches on the main dispatcher. It then calls
 * the loader for the stored page, stops the refresh or load-more animation, advances the page and
 * switches between content, empty and error views. destroy cancels whichever job is stored.
 */
package cn.welverex.sbp.utils

import android.content.Context
import android.view.ViewGroup
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.widget.MultipleStatusLayout
import cn.welverex.sbp.R
import cn.welverex.sbp.adapter.MyBaseAdapter
import cn.welverex.sbp.bean.home.patrol.PatrolPageBean
import cn.welverex.sbp.data.SbpDb
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Only swaps the layout resources used for the error and empty states; the defaults are the shared
 * app layouts.
 */
fun MultipleStatusLayout.initSbpLayout(
    errorId: Int = R.layout.sbp_layout_error,
    emptyId: Int = R.layout.sbp_layout_empty
) {
    errorViewLayoutId = errorId
    emptyViewLayoutId = emptyId
}

/**
 * Calls the extension with both default layouts, giving callers a plain one-argument function.
 */
fun initSbpLayout(layout: MultipleStatusLayout) = layout.initSbpLayout()

fun MultipleStatusLayout.initSearchView(
    context: Context,
    contentViewId: Int = R.layout.sbp_layout_smart_refresh_layout,
    initResultView: () -> Unit,
    loadSearchData: () -> Unit,
) {
    contentViewLayoutId = contentViewId
    useDefaultLoadingView(context, true)
    // Search screens replace the empty view with a search-specific layout but keep the default
    // error layout.
    initSbpLayout(emptyId = R.layout.sbp_layout_search_empty)
    initView = {
        initResultView()
    }
    loadData = {
        loadSearchData()
    }
    // Starts in the content state rather than loading, so the result view is shown before any
    // search runs.
    showContent()
}

/**
 * Depth-first search: a child that is itself a SmartRefreshLayout is returned first. Otherwise
 * each nested ViewGroup is searched in child order. Returns null when none exists anywhere below.
 */
private fun findSmartLayout(parent: ViewGroup): SmartRefreshLayout? {
    for (child in parent.children) {
        if (child is SmartRefreshLayout)
            return child
        else if (child is ViewGroup) {
            findSmartLayout(child)?.let {
                return it
            }
        }
    }
    return null
}

/**
 * Falls back to 1 when the tag is unset or holds a non-Int, so the first load asks for page 1.
 */
fun MultipleStatusLayout.getPageNum() = getTag(R.id.page_num) as? Int ?: 1

fun MultipleStatusLayout.setPageNum(num: Int) = setTag(R.id.page_num, num)

var MultipleStatusLayout.pageNum: Int
    /**
     * Distinct JVM names stop the property accessors from clashing with the getPageNum/setPageNum
     * functions, which have the same JVM signatures.
     */
    @JvmName("pageNumValue") get() = getPageNum()
    @JvmName("pageNumValue") set(value) {
        setPageNum(value)
    }

fun MultipleStatusLayout.getJob() = getTag(R.id.job) as? Job

fun MultipleStatusLayout.setJob(job: Job) = setTag(R.id.job, job)

var MultipleStatusLayout.job: Job?
    @JvmName("jobValue") get() = getJob()
    /**
     * Unlike setJob, this accepts null, which clears the stored job.
     */
    @JvmName("jobValue") set(value) {
        setTag(R.id.job, value)
    }

fun MultipleStatusLayout.getSmartLayout(): SmartRefreshLayout? {
    var layout = getTag(R.id.smart_refresh_layout_key) as? SmartRefreshLayout
    // Search the view tree once and cache the result in the tag
    if (null == layout) {
        layout = findSmartLayout(this)
        setTag(R.id.smart_refresh_layout_key, layout)
    }
    return layout
}

val MultipleStatusLayout.smartLayout: SmartRefreshLayout?
    @JvmName("smartLayoutValue") get() = getSmartLayout()

val MultipleStatusLayout.recyclerView: RecyclerView?
    @JvmName("recyclerViewValue") get() = getRecyclerView()

fun MultipleStatusLayout.getRecyclerView(): RecyclerView? {
    var recyclerView = getTag(R.id.recycler_view_key) as? RecyclerView
    if (null == recyclerView) {
        // Only direct children of the SmartRefreshLayout are checked. The result, null included,
        // is cached the same way as the refresh layout.
        recyclerView = getSmartLayout()?.children?.find { it is RecyclerView } as? RecyclerView
        setTag(R.id.recycler_view_key, recyclerView)
    }
    return recyclerView
}

fun MultipleStatusLayout.destroy() {
    // Only cancels the job; the page number and cached views stay in their tags.
    getJob()?.cancel()
}

@JvmName("destroyLayout")
fun destroy(layout: MultipleStatusLayout) = layout.destroy()

fun <T> MultipleStatusLayout.loadList(
    isRefresh: Boolean,
    pageSize: Int = 10,
    adapter: MyBaseAdapter<T>,
    start: () -> Unit = {},
    doRefresh: () -> Unit = { getRecyclerView()?.scrollToPosition(0) },
    covertResponse: (data: ListResponse<T>) -> Unit = {},
    loadFiled: (size: Int, msg: String?) -> Unit = { size, _ ->
        if (size <= 0)
            showError(true)
        else
            showContent()
    },
    loadSuccess: (size: Int) -> Unit = { size ->
        if (size <= 0)
            showEmpty(true)
        else
            showContent()
    },
    loadComplete: () -> Unit = {},
    loadEmpty: () -> Unit = { showEmpty(true) },
    loadData: ListDataLoad<T>,
) {
    // Cancelling the previous job first keeps only the newest request running for this layout.
    getJob()?.cancel()
    // Main.immediate runs start() and doRefresh() at once when already on the main thread, before
    // launch returns.
    val job = GlobalScope.launch(Dispatchers.Main.immediate) {
        start()
        if (isRefresh) {
            setPageNum(1)
            doRefresh()
        }
        val pageNum = getPageNum()
        // The pair's first value reports success; the second carries the response, whose data
        // holds list, pageNum and pages.
        val pair = loadData.load(pageNum, pageSize)

        val response = pair.second
        val data = response?.data
        val smartLayout = getSmartLayout()

        // On failure the spinner still stops and the page number is left as it was, so the same
        // page can be retried. loadFiled gets the adapter's current size, so the default shows the
        // error view only when nothing is displayed.
        if (null == data || !pair.first) {
            if (isRefresh) smartLayout?.finishRefresh()
            else smartLayout?.finishLoadMore()
            loadFiled(adapter.dataSize, response?.message)
            loadComplete()
            return@launch
        }

        val list = data.list ?: emptyList()
        covertResponse(data)

        if (isRefresh) smartLayout?.finishRefresh()
        else smartLayout?.finishLoadMore()

        if (isRefresh && list.isEmpty()) {
            // 下拉刷新，无数据
            if (contentViewShowed) adapter.refreshData(list)
            loadComplete()
            loadEmpty()
        } else {
            showContent()
            // Example: after a refresh pageNum is 1. With pages 3 and data.pageNum 1, 1 < 3 stores
            // 2 and load-more stays enabled. When page 3 of 3 arrives, 3 < 3 is false, the page is
            // kept and no-more-data is set.
            val nomore = if (getPageNum() < data.pages) {
                setPageNum(data.pageNum + 1)
                false
            } else {
                true
            }
            getSmartLayout()?.setNoMoreData(nomore)
            if (isRefresh) {
                adapter.refreshData(list)
            } else {
                adapter.addData(list)
            }
            loadComplete()
            // Receives the total adapter size, not this page's count, so an empty load-more page
            // after earlier data still shows content.
            loadSuccess(adapter.dataSize)
        }
    }
    setJob(job)
}

fun MultipleStatusLayout.loadfinishRefresh() {
    getSmartLayout()?.finishRefresh()
}

fun <T> MultipleStatusLayout.loadWorkList(
    isRefresh: Boolean,
    pageSize: Int = 10,
    adapter: MyBaseAdapter<T>,
    start: () -> Unit = {},
    doRefresh: () -> Unit = { getRecyclerView()?.scrollToPosition(0) },
    covertResponse: (data: ListResponse<T>) -> Unit = {},
    loadFiled: (size: Int, msg: String?) -> Unit = { size, _ ->
        if (size <= 0)
            showError(true)
        else
            showContent()
    },
    loadSuccess: (size: Int) -> Unit = { size ->
        if (size <= 0)
            showEmpty(true)
        else
            showContent()
    },
    loadComplete: () -> Unit = {},
    loadEmpty: () -> Unit = { showEmpty(true) },
    loadData: ListDataLoad<T>,
) {
    getJob()?.cancel()
    val job = GlobalScope.launch(Dispatchers.Main.immediate) {
        start()
        if (isRefresh) {
            setPageNum(1)
            doRefresh()
        }
        // The list is read from the "apptab" row in SbpDb rather than from a loader. JSONObject
        // and getJSONArray throw if the stored text or its data.list entry is not valid JSON.
        var jsSprite = SbpDb.get().patrolListDao().getById("apptab").listSrt
        var jsrray = JSONObject(jsSprite)
        var pageList: MutableList<PatrolPageBean> = mutableListOf()
        var jstrrayStr = JSONObject(jsrray.optString("data"))
        var toJavaObj: JSONArray = jstrrayStr.getJSONArray("list")
        var demo = PatrolPageBean(1, "", "", 0, 0, "", 0, "", 0, 0, "", 0, 0, 0, "", 0, "", 0, "", 0, "")
        pageList.add(demo)

        val resource = Resource(ResourceState.Success, ListResponse<T>(), "Success", 0)
        val data = resource.data
        val smartLayout = getSmartLayout()

        val list = data!!.list ?: emptyList()
        if (isRefresh) smartLayout?.finishRefresh()
        else smartLayout?.finishLoadMore()


        if (isRefresh && list.isEmpty()) {
            // 下拉刷新，无数据
            if (contentViewShowed) adapter.refreshData(list)
            loadComplete()
            loadEmpty()
        } else {
            showContent()
            // Always set to true here, because there is no page count to compare against.
            getSmartLayout()?.setNoMoreData(true)
            if (isRefresh) {
                adapter.refreshData(list)
            } else {
                adapter.addData(list)
            }
            loadComplete()
            loadSuccess(adapter.dataSize)
        }
    }
    setJob(job)
}
