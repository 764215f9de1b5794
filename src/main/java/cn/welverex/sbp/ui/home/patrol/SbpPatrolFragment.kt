/*
 * Shows a paged list of patrol tasks for one tab, where a name equal to TO_DO_NAME gives type 1
 * and any other name gives type 2. For type 1, opening the view while online requests a task page
 * and stores that list, plus each task's detail and route, in local tables as JSON. While offline,
 * the type 1 tab reads that cached list back instead of calling the network. Each load goes
 * through load(), which cancels the previous job held on the status layout, fetches one page and
 * then updates the page counter, refresh footer, adapter and empty or error view. The filter bean
 * and time range set through refreshData are sent as status for type 1 or as result for type 2,
 * and push notifications, resume and the filter button all reload through rootView.reLoadData.
 */
package cn.welverex.sbp.ui.home.patrol

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.ui.fragment.LateInitFragment
import cn.welverex.lzm.common.util.AppUtils
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.widget.MultipleStatusLayout
import cn.welverex.lzm.common.widget.SpacesItemDecoration
import cn.welverex.lzm.connector.push.ali.AliPushObserver
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.patrol.PatrolPageBean
import cn.welverex.sbp.bean.home.patrol.SbpPatrolFilterBean
import cn.welverex.sbp.data.PatrolDetailEntity
import cn.welverex.sbp.data.PatrolRouterEntity
import cn.welverex.sbp.data.PatroListEntity
import cn.welverex.sbp.data.SbpDb
import cn.welverex.sbp.service.vm.SbpPatrolVm
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.service.vm.patrolPageAwait
import cn.welverex.sbp.utils.ListDataLoad
import cn.welverex.sbp.utils.PushUtils
import cn.welverex.sbp.utils.destroy
import cn.welverex.sbp.utils.getJob
import cn.welverex.sbp.utils.getPageNum
import cn.welverex.sbp.utils.getRecyclerView
import cn.welverex.sbp.utils.getSmartLayout
import cn.welverex.sbp.utils.setJob
import cn.welverex.sbp.utils.setPageNum
import cn.welverex.sbp.utils.sbpInit

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaLinearLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

class SbpPatrolFragment : LateInitFragment, AliPushObserver {

    companion object {
        /**
         * A tab whose name equals this becomes type 1, and it is the only tab whose total count is
         * passed to listener.
         */
        const val TO_DO_NAME = "待办"
        const val DONE_NAME = "已办"
        const val FILTER_STATUS_NAME = "巡更状态"
        const val FILTER_RESULT_NAME = "巡更结果"
    }

    private val sbpVm: SbpVm by lazy {
        ViewModelProviders.of(this).get(SbpVm::class.java)
    }
    private val sbpRouterVm: SbpPatrolVm by lazy {
        ViewModelProviders.of(this).get(SbpPatrolVm::class.java)
    }

    /**
     * Lazy, so it is fixed from name at first use. The no-argument constructor's empty name gives
     * 2.
     */
    val type by lazy {
        if (name == TO_DO_NAME) 1 else 2
    }

    /**
     * Cleared on the first loadData so the RecyclerView setup and the first showContent calls
     * happen only once per instance.
     */
    var boolean = true
    /**
     * When false, the next resume skips its reload. resume always sets it back to true afterwards,
     * so resetRefresh(false) suppresses exactly one reload.
     */
    var refreshFlag = true
    private val adapter: SbpPatrolAdapter by lazy {
        SbpPatrolAdapter(requireContext())
    }

    /**
     * Called with the name and null when the view is created, and with the total after each type 1
     * page load.
     */
    private val listener: ((name: String, count: Int?) -> Unit)
    private val name: String
    val filterName: String

    constructor(
        name: String,
        filterName: String,
        listener: ((name: String, count: Int?) -> Unit)
    ) : super() {
        this.name = name
        this.filterName = filterName
        this.listener = listener
    }

    constructor() : this("", "", { _, _ -> })

    var statusBean: SbpPatrolFilterBean? = null
    /**
     * Sends the filter code as status only for type 1. For example, type 1 with code 3 sends
     * status 3 and result null.
     */
    private val requestStatus: Int?
        get(){
            if (type == 1){
                return statusBean?.code
            }
            return null
        }
    /**
     * The mirror of requestStatus: the same code is sent as result only for type 2.
     */
    private val requestResult: Int?
        get(){
            if (type == 2){
                return statusBean?.code
            }
            return null
        }

    /**
     * Both are passed unchanged to patrolPageAwait and stay null until refreshData sets them.
     */
    var startTime: Long? = null
    var endTime: Long? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listener.invoke(name, null)

        // The prefetch runs only for the type 1 tab, and only when the device is online at view
        // creation.
        if (AppUtils.isNetworkConnected(requireContext()) && type == 1) {
            //在线时才请求所有的详情接口
            requetNewWork()
        }
    }

    /**
     * 提前加载数据
     *     只用于待办的，已办永远从网络获取
     */
    private fun requetNewWork() {
        // Non-success states are ignored, and a success with null data stores nothing.
        sbpVm.patrolPage(1, 1, 10, 4).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    val data = it.data ?: return@Observer
                    //存储列表数据
                    SbpDb.get().patrolListDao().deleteAll()
                    SbpDb.get().patrolListDao().insert(PatroListEntity("apptab", Gson().toJson(it)))
                    //请求详情数据
                    requestDetail(data.list)
                }
                else -> {}
            }
        })
    }

    /**
     * Both tables are cleared once before the loop. Each task then gets two independent requests,
     * and each one inserts its JSON keyed by the task id string only when its own observer sees a
     * success.
     */
    private fun requestDetail(list: List<PatrolPageBean>) {
        SbpDb.get().patrolDetailDao().deleteAll()
        SbpDb.get().patrolRouterDao().deleteAll()
        list.forEach { data ->
            sbpVm.patrolTaskDetail(data.taskId.toString()).observe(this, Observer {
                when (it.state) {
                    ResourceState.Success -> {
                        it.data ?: return@Observer
                        //存储详情数据
                        SbpDb.get().patrolDetailDao()
                            .insert(PatrolDetailEntity(data.taskId.toString(), Gson().toJson(it.data)))
                    }
                    else -> {}
                }
            })
            sbpRouterVm.patrolTaskRouteList(data.taskId.toString()).observe(this, Observer {
                when (it.state) {
                    ResourceState.Success -> {
                        it.data ?: return@Observer
                        //存储路线数据
                        SbpDb.get().patrolRouterDao()
                            .insert(PatrolRouterEntity(data.taskId.toString(), Gson().toJson(it.data)))
                    }
                    else -> {}
                }
            })
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.sbp_fragment_to_do_new
    }

    fun resetRefresh(bean: Boolean) {
        refreshFlag = bean
    }

    /**
     * When offline, type 1 fills the adapter from the cache. Every other case reloads through the
     * root view.
     */
    override fun resume() {
        super.resume()
        if (refreshFlag) {
            if (!AppUtils.isNetworkConnected(requireContext()) && type == 1) {
                workRequest()
            } else {
                rootView.reLoadData(false, true, 0)
            }
        }
        refreshFlag = true
    }

    override fun onStart() {
        super.onStart()
        // The push observer is registered only between onStart and onStop, so aliPushNotify
        // triggers reloads only while the fragment is started.
        PushUtils.addObserver(this)
    }

    override fun onStop() {
        super.onStop()
        PushUtils.removeObserver(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        rootView.destroy()
        // Guards against the status layout being absent before destroy is called on it.
        if (requireView().findViewById<MultipleStatusLayout>(R.id.statusLayout) != null)
            requireView().findViewById<MultipleStatusLayout>(R.id.statusLayout).destroy()
    }

    override fun loadData() {
        if (boolean) {
            boolean = false
            rootView.showContent()
            requireView().findViewById<MultipleStatusLayout>(R.id.statusLayout).showContent()
            //重新设置RecyclerView
            setView()
        }
        // Runs on every call, so later calls only refresh the list.
        load(true)
    }

    private fun workRequest() {
        // With no cached row the adapter is left as it is. The stored JSON must have the shape
        // data.list, because org.json getJSONArray throws when that key is missing.
        val patrolList = SbpDb.get().patrolListDao().getById("apptab")
        if (patrolList != null) {
            val obj = JSONObject(patrolList.listSrt)
            val data = JSONObject(obj.optString("data"))
            val jsonArray = JSONArray(data.getJSONArray("list").toString())
            val list: List<PatrolPageBean> =
                Gson().fromJson(jsonArray.toString(), object : TypeToken<ArrayList<PatrolPageBean>>() {}.type)
            //加载完成  从本地获取的数据  刷新界面
            adapter.refreshData(list)
        }
    }

    private fun setView() {
        // Sets the layout manager, a 10-unit spacing decoration and the shared adapter.
        // Pull-to-refresh reloads page 1, and load-more fetches the next page.
        requireView().findViewById<RecyclerView>(R.id.rvData).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rvData).addItemDecoration(
            SpacesItemDecoration(
                requireContext(),
                10,
                R.color.translucent
            )
        )
        requireView().findViewById<RecyclerView>(R.id.rvData).adapter = adapter
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .sbpInit(requireContext(), {
                load(true)
            }, { load(false) })
    }

    override fun initView() {
        //占位视图高度
        requireView().findViewById<View>(R.id.viewPlaceholder).layoutParams.also {
            // The changed params are assigned back to the view so the 1 dp height is applied to
            // the layout.
            it.height = requireContext().dp2px(1)
        }.run {
            requireView().findViewById<View>(R.id.viewPlaceholder).layoutParams = this
        }

        requireView().findViewById<QMUIAlphaLinearLayout>(R.id.llSearch).setOnClickListener {
            SbpPatrolSearchAty.lunch(requireContext(), type)
        }
        requireView().findViewById<QMUIAlphaImageButton>(R.id.ivFilter).setOnClickListener {
            // Clears only the type filter. startTime and endTime keep their values for the reload.
            statusBean = null
            rootView.reLoadData(false, true, 0)
        }
        requireView().findViewById<MultipleStatusLayout>(R.id.statusLayout).setLoadData {
            load(true)
        }
    }

    private fun load(isRefresh: Boolean) {

        // When offline, type 1 shows the cached list and ends any running refresh, and no request
        // is made.
        if (!AppUtils.isNetworkConnected(requireContext()) && type == 1) {
            workRequest()
            rootView.showContent()
            requireView().findViewById<MultipleStatusLayout>(R.id.statusLayout).showContent()
            requireView().findViewById<MultipleStatusLayout>(R.id.statusLayout).getSmartLayout()?.finishRefresh()
            return
        }

        // Wraps patrolPageAwait so the coroutine below can call it with the current page. It
        // reports the total to listener (0 when there is no data) and then reveals the content
        // views.
        val dataLoad = object : ListDataLoad<PatrolPageBean> {
            override suspend fun load(
                pageNum: Int,
                pageSize: Int
            ): Pair<Boolean, Resource<ListResponse<PatrolPageBean>>> {
                val pair: Pair<Boolean, Resource<ListResponse<PatrolPageBean>>> =
                    sbpVm.patrolPageAwait(this@SbpPatrolFragment,
                        type = type,
                        pageNum = pageNum,
                        pageSize = pageSize,
                        status = requestStatus,
                        result = requestResult,
                        startTime = startTime,
                        endTime = endTime
                    )
                if (name == TO_DO_NAME) {
                    val count = pair.second?.data?.total ?: 0
                    listener.invoke(name, count)
                }
                rootView.showContent()
                requireView().findViewById<MultipleStatusLayout>(R.id.statusLayout).showContent()
                return pair
            }
        }

        requireView().findViewById<MultipleStatusLayout>(R.id.statusLayout).also {
            // The job is stored on the status layout and any earlier one is cancelled, so a slow
            // older request cannot overwrite a newer one.
            it.getJob()?.cancel()
            // Main.immediate keeps the UI updates on the main thread and starts at once when
            // already on it.
            it.setJob(GlobalScope.launch(Dispatchers.Main.immediate) {
                showFilter()
                val result = dataLoad.run {
                    // A refresh resets the page to 1 and scrolls to the top before the request is
                    // made.
                    if (isRefresh) {
                        it.setPageNum(1)
                        it.getRecyclerView()?.scrollToPosition(0)
                    }
                    load(it.getPageNum(), 10)
                }
                val data = result.second?.data
                // On failure or null data the spinner is stopped. The error view replaces the list
                // only when the adapter holds nothing, so rows already shown stay visible.
                if (!result.first || data == null) {
                    if (isRefresh) {
                        it.getSmartLayout()?.finishRefresh()
                    } else {
                        it.getSmartLayout()?.finishLoadMore()
                    }
                    result.second?.message
                    val dataSize = adapter.dataSize
                    if (dataSize <= 0)
                        it.showError(true)
                    else
                        it.showContent()
                } else {
                    val list = data.list ?: emptyList()
                    if (isRefresh) {
                        it.getSmartLayout()?.finishRefresh()
                    } else {
                        it.getSmartLayout()?.finishLoadMore()
                    }

                    // On an empty first page the old rows are cleared only when the content view
                    // is shown, and the empty view is shown either way.
                    if (isRefresh && list.isEmpty()) {
                        if (it.getContentViewShowed()) {
                            adapter.refreshData(list)
                        }
                        it.showEmpty(true)
                    } else {
                        it.showContent()

                        // The next page comes from the server's pageNum. With local page 1, pages
                        // 3 and pageNum 1, the page becomes 2 and noMore is false. At local page 3
                        // of 3 the page stays the same and noMore is true.
                        val noMore = if (it.getPageNum() < data.pages) {
                            it.setPageNum(data.pageNum + 1)
                            false
                        } else {
                            true
                        }
                        it.getSmartLayout()?.setNoMoreData(noMore)
                        // A refresh replaces the rows, while load-more appends them. The empty
                        // check then looks at the adapter's whole content.
                        if (isRefresh) {
                            adapter.refreshData(list)
                        } else {
                            adapter.addData(list)
                        }

                        val dataSize = adapter.dataSize
                        if (dataSize <= 0)
                            it.showEmpty(true)
                        else
                            it.showContent()
                    }
                }
            })
        }
    }

    /**
     * @param bean 筛选的参数
     * @param start 开始时间
     * @param end 结束时间
     */
    fun refreshData(bean: SbpPatrolFilterBean? = statusBean, start: Long? = startTime, end: Long? = endTime) {
        // The defaults keep the current values, so refreshData(start = a, end = b) changes only
        // the time range and keeps the filter.
        statusBean = bean
        startTime = start
        endTime = end
        rootView.reLoadData(false, true, 0)
    }

    private fun showFilter() {
        // Does nothing until the root content view is shown.
        if (!rootView.getContentViewShowed())
            return
        // With no filter the filter bar is hidden and the placeholder is shown. With a filter the
        // bar shows its desc and replaces the placeholder.
        if (statusBean == null) {
            requireView().findViewById<LinearLayout>(R.id.llFilter).visibility = View.GONE
            requireView().findViewById<View>(R.id.viewPlaceholder).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.llFilter).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.viewPlaceholder).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvFilter).text = "筛选：类型（${statusBean?.desc}）"
        }
    }

    /**
     * Any push code reloads the list from the start.
     */
    override fun aliPushNotify(code: Int) {
        rootView.reLoadData(false, true, 0)
    }
}
