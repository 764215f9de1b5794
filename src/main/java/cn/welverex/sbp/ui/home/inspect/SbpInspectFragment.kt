/*
 * Shows a paged inspection list for either the to-do or the done tab, depending on name. Each load
 * builds a ListDataLoad around sbpVm.inspectPageAwait and passes it to the status layout's
 * loadList with a page size of 10. The request uses the current filterBean, startTime and endTime,
 * and showFilter runs once each load completes. The first loadData sets up the list and refresh
 * views once, and later calls only reload. refreshData, the filter button and resume all refresh
 * through rootView.reLoadData.
 */
package cn.welverex.sbp.ui.home.inspect

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.ui.fragment.LateInitFragment
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.widget.MultipleStatusLayout
import cn.welverex.lzm.common.widget.SpacesItemDecoration
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.inspect.InspectPageBean
import cn.welverex.sbp.bean.home.inspect.SbpInspectFilterBean
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.service.vm.inspectPageAwait
import cn.welverex.sbp.utils.ListDataLoad
import cn.welverex.sbp.utils.destroy
import cn.welverex.sbp.utils.loadList
import cn.welverex.sbp.utils.sbpInit
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaLinearLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * 巡检待办列表
 *
 * @param name 待办/已办
 * */
class SbpInspectFragment(
    private var name: String = "",
    var filterName: String = "",
    private val listener: (name: String, todo: Int?) -> Unit = { _, _ -> }
) : LateInitFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A page the system rebuilds gets its tab and filter names back from the saved state.
        savedInstanceState?.let {
            name = it.getString("name", name)
            filterName = it.getString("filter_name", filterName)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("name", name)
        outState.putString("filter_name", filterName)
    }
    companion object {
        const val FILTER_DEVICE_NAME = "设备巡检"

        const val FILTER_STATUS_NAME = "巡检状态"

        const val TO_DO_NAME = "待办"
        const val DONE_NAME = "已办"
    }

    private val sbpVm: SbpVm by lazy {
        ViewModelProviders.of(this).get(SbpVm::class.java)
    }

    // Computed once on first access, after onCreate has restored name: "待办" gives 1 and any other
    // name gives 2, and the value stays fixed for the fragment's life.
    val type: Int by lazy {
        if (name == TO_DO_NAME) 1 else 2
    }

    // Null when no filter is chosen, so the request carries no status.
    private val requestStatus: Int?
        get() = filterBean?.labelKey

    private val adapter: SbpInspectAdapter by lazy {
        SbpInspectAdapter(requireContext())
    }

    var filterBean: SbpInspectFilterBean? = null
    var startTime: Long? = null
    var endTime: Long? = null

    // Guards the one-time view setup in loadData and is cleared on the first pass.
    var boolean: Boolean = true
    // resume sets this back to true each time, so a false from resetRefresh skips only the next
    // resume reload.
    var refreshFlag: Boolean = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reports the tab with a null count before any data arrives.
        listener.invoke(name, null)
    }

    override fun resume() {
        super.resume()
        if (refreshFlag) rootView.reLoadData(getData = true)
        refreshFlag = true
    }

    override fun getLayoutId(): Int {
        return R.layout.sbp_fragment_to_do_new
    }

    override fun onDestroyView() {
        super.onDestroyView()

        rootView.destroy()
        // The view is looked up again only when the status layout exists, so destroy is called
        // only on a found view.
        if (requireView().findViewById<MultipleStatusLayout>(R.id.statusLayout) != null)
            requireView().findViewById<MultipleStatusLayout>(R.id.statusLayout).destroy()
    }

    override fun loadData() {
        if (boolean) {
            boolean = false
            rootView.showContent()
            // The recycler and refresh layout are configured through setInitView rather than
            // directly.
            requireView().findViewById<MultipleStatusLayout>(R.id.statusLayout).setInitView {
                setView()
            }
        }
        // Every loadData call, first or later, requests page one.
        load(true)
    }

    private fun setView() {
        requireView().findViewById<RecyclerView>(R.id.rvData).layoutManager =
            LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rvData).addItemDecoration(
            SpacesItemDecoration(
                requireContext(),
                10,
                R.color.translucent
            )
        )
        requireView().findViewById<RecyclerView>(R.id.rvData).adapter = adapter

        // Pull-to-refresh reloads page one, and load-more asks loadList for the next page.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).sbpInit(
            context = requireContext(),
            onRefresh = { load(true) },
            loadMore = { load(false) }
        )
    }

    override fun initView() {
        requireView().findViewById<View>(R.id.viewPlaceholder).apply {
            // Sets the placeholder to a 1dp height, and reassigning layoutParams makes the view
            // apply the new height.
            layoutParams.height = requireContext().dp2px(1)
            this.layoutParams = layoutParams
        }

        requireView().findViewById<QMUIAlphaLinearLayout>(R.id.llSearch).setOnClickListener {
            // The search screen gets the same type, so it searches the same tab (1 for to-do, 2
            // otherwise).
            SbpInspectSearchAty.lunch(requireContext(), type)
        }

        // 清除筛选条件并重新加载
        requireView().findViewById<QMUIAlphaImageButton>(R.id.ivFilter).setOnClickListener {
            // Only the type filter is cleared; startTime and endTime are kept for the reload.
            filterBean = null
            rootView.reLoadData(getData = true)
        }

        // A retry from the status layout restarts at page one.
        requireView().findViewById<MultipleStatusLayout>(R.id.statusLayout).setLoadData {
            load(true)
        }
    }

    private fun load(isRefresh: Boolean) {
        val statusLayout = requireView().findViewById<MultipleStatusLayout>(R.id.statusLayout)

        // 分页请求巡检列表，待办页同时回传总数
        val listDataLoad: ListDataLoad<InspectPageBean> = object : ListDataLoad<InspectPageBean> {
            // Called by loadList for each page, and it reads the filter fields at that moment, so
            // a refreshData before the call applies to it.
            override suspend fun load(
                pageNum: Int,
                pageSize: Int
            ): Pair<Boolean, Resource<ListResponse<InspectPageBean>>> {
                val res = sbpVm.inspectPageAwait(
                    this@SbpInspectFragment,
                    type,
                    pageNum,
                    pageSize,
                    requestStatus,
                    startTime = startTime,
                    endTime = endTime
                )

                if (name == TO_DO_NAME) {
                    // Only the to-do tab reports a count; a missing response or total is sent as
                    // 0.
                    listener.invoke(name, res.second?.data?.total ?: 0)
                }

                // Runs for every response, including ones whose data is null.
                rootView.showContent()
                requireView().findViewById<MultipleStatusLayout>(R.id.statusLayout).showContent()

                return res
            }
        }
        // With isRefresh true the list starts again at page one; with false the next page of 10 is
        // added.
        statusLayout.loadList(
            isRefresh = isRefresh,
            loadData = listDataLoad,
            pageSize = 10,
            adapter = adapter,
            loadComplete = {
                showFilter()
            }
        )

    }

    fun resetRefresh(bean: Boolean) {
        refreshFlag = bean
    }

    // Each argument defaults to the current value. For example, refreshData(start = s, end = e)
    // keeps filterBean, while passing bean = null clears it.
    fun refreshData(
        bean: SbpInspectFilterBean? = this.filterBean,
        start: Long? = this.startTime,
        end: Long? = this.endTime,
    ) {
        filterBean = bean
        startTime = start
        endTime = end
        rootView.reLoadData(getData = true)
    }

    private fun showFilter() {
        // Does nothing while the content view is not showing.
        if (!rootView.contentViewShowed) return
        // With no filter the bar is hidden and the 1dp placeholder is shown; otherwise the bar
        // shows the filter's labelValue and the placeholder is hidden.
        if (filterBean == null) {
            requireView().findViewById<LinearLayout>(R.id.llFilter).visibility = View.GONE
            requireView().findViewById<View>(R.id.viewPlaceholder).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.llFilter).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.viewPlaceholder).visibility = View.GONE

            requireView().findViewById<TextView>(R.id.tvFilter).text =
                "筛选：类型（${filterBean?.labelValue}）"
        }
    }
}
