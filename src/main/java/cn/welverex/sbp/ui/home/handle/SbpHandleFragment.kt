/*
 * Shows a paged list of tickets for one tab, where the tab's name picks the query parameters and
 * the optional app and status filters narrow them. loadData sets up the list views on its first
 * call and then asks load for page 1. load cancels the previous request job, which it keeps on the
 * status layout together with the current page number. It then fetches one page through the view
 * model on the main dispatcher and updates the refresh layout, the adapter and the empty, error or
 * content state. The pull-to-refresh, load-more, retry and filter controls all lead back into
 * load.
 */
package cn.welverex.sbp.ui.home.handle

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
import cn.welverex.lzm.common.widget.MultipleStatusLayout
import cn.welverex.lzm.common.widget.SpacesItemDecoration
import cn.welverex.sbp.R
import cn.welverex.sbp.adapter.TicketAdapter
import cn.welverex.sbp.bean.home.ApplicationFilterBean
import cn.welverex.sbp.bean.home.StatusFilterBean
import cn.welverex.sbp.bean.home.TicketEntity
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.service.vm.ticketListAwait
import cn.welverex.sbp.utils.ListDataLoad
import cn.welverex.sbp.utils.destroy
import cn.welverex.sbp.utils.getJob
import cn.welverex.sbp.utils.getPageNum
import cn.welverex.sbp.utils.getRecyclerView
import cn.welverex.sbp.utils.getSmartLayout
import cn.welverex.sbp.utils.sbpInit
import cn.welverex.sbp.utils.setJob
import cn.welverex.sbp.utils.setPageNum

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaLinearLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The name is compared against HANDLE_NAME and OVERSEE_NAME to choose the query. Any other value,
 * including the empty default, sends neither taskStage nor notifyType.
 */
class SbpHandleFragment(var name: String = "") : LateInitFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A page the system rebuilds gets its tab name back from the saved state.
        savedInstanceState?.getString("name")?.let { name = it }
    }

    /**
     * Stores the name so that onCreate can restore it when the system rebuilds the fragment.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("name", name)
    }

    companion object {
        const val HANDLE_NAME = "处理过的"
        const val OVERSEE_NAME = "督办过的"
    }


    private val sbpVm: SbpVm by lazy {
        ViewModelProviders.of(this).get(SbpVm::class.java)
    }

    private val adapter by lazy { TicketAdapter(requireContext()) }


    /**
     * This is lazy, so it is fixed the first time a load reads it. Later changes to name do not
     * affect it. Only HANDLE_NAME gives a value.
     */
    private val taskStage: String? by lazy {
        when (name) {
            HANDLE_NAME -> {
                "handled"
            }

            else -> null
        }
    }

    /**
     * This is lazy in the same way. Only OVERSEE_NAME gives a value, so the two tab names never
     * send both parameters.
     */
    private val notifyType: String? by lazy {
        when (name) {
            OVERSEE_NAME -> {
                "supved"
            }

            else -> null
        }
    }

    /**
     * This and statusCode are read fresh on every load, so a changed filter bean applies to the
     * next request.
     */
    private val appKey: String?
        get() = appBean?.applicationKey

    private val statusCode: Int?
        get() = statusBean?.statusCode


    /**
     * Both are set by refreshData and cleared by the filter button. They also decide whether
     * showFilter shows the filter bar.
     */
    var appBean: ApplicationFilterBean? = null
    var statusBean: StatusFilterBean? = null

    // true until the list views have been set up on the first load
    var boolean = true

    override fun onDestroyView() {
        super.onDestroyView()
        rootView.destroy()
        requireView().findViewById<MultipleStatusLayout>(R.id.statusLayout)?.destroy()
    }

    /**
     * Only the first call shows the root content and registers setView as the status layout's init
     * callback. Every call then reloads from page 1.
     */
    override fun loadData() {
        if (boolean) {
            boolean = false
            rootView.showContent()
            requireView().findViewById<MultipleStatusLayout>(R.id.statusLayout).setInitView {
                setView()
            }
        }
        load(true)
    }

    /**
     * Sets up the list with a linear layout, 10-unit item spacing and the shared adapter. It wires
     * pull-to-refresh to load(true) and load-more to load(false).
     */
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

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).sbpInit(
            requireContext(),
            { load(true) }) { load(false) }

    }

    override fun initView() {
        requireView().findViewById<QMUIAlphaLinearLayout>(R.id.llSearch).setOnClickListener {
            SbpHandleSearchAty.lunch(requireActivity(), name)
        }

        // Clears both filters before asking the root to reload.
        requireView().findViewById<QMUIAlphaImageButton>(R.id.ivFilter).setOnClickListener {
            appBean = null
            statusBean = null
            rootView.reLoadData(false, true, 0)
        }

        // The status layout's retry action restarts from the first page.
        requireView().findViewById<MultipleStatusLayout>(R.id.statusLayout)
            .setLoadData { load(true) }
    }

    /**
     * The defaults keep the current beans, so a caller can change one filter alone. Passing null
     * explicitly clears that filter.
     */
    fun refreshData(
        appBean: ApplicationFilterBean? = this.appBean,
        statusBean: StatusFilterBean? = this.statusBean
    ) {
        this.appBean = appBean
        this.statusBean = statusBean
        rootView.reLoadData(false, true, 0)
    }

    /**
     * When isRefreshing is true, the page resets to 1 and the adapter's items are replaced. When
     * it is false, the stored next page is fetched and its items are appended.
     */
    private fun load(isRefreshing: Boolean) {

        val statusLayout = requireView().findViewById<MultipleStatusLayout>(R.id.statusLayout)
        val adapter = this.adapter
        val loader = object : ListDataLoad<TicketEntity> {
            override suspend fun load(
                pageNum: Int,
                pageSize: Int
            ): Pair<Boolean, Resource<ListResponse<TicketEntity>>?> {
                val result = sbpVm.ticketListAwait(
                    this@SbpHandleFragment,
                    pageNum = pageNum,
                    pageSize = pageSize,
                    taskStage = taskStage,
                    notifyType = notifyType,
                    applicationKey = appKey,
                    ticketStatus = statusCode
                )
                rootView.showContent()
                requireView().findViewById<MultipleStatusLayout>(R.id.statusLayout).showContent()
                return result
            }
        }


        // Only one job is kept per status layout. Cancelling it stops an older response from
        // finishing after a newer request has started.
        statusLayout.getJob()?.cancel()
        statusLayout.setJob(GlobalScope.launch(Dispatchers.Main.immediate) {
            showFilter()

            if (isRefreshing) {
                statusLayout.setPageNum(1)
                statusLayout.getRecyclerView()
                    ?.scrollToPosition(0)
            }
            val result = loader.load(statusLayout.getPageNum(), pageSize = 10)
            val listBean = result.second?.data
            // On failure the list keeps its old items. The error view appears only when the
            // adapter holds nothing.
            if (!result.first || listBean == null) {
                if (isRefreshing) {
                    statusLayout.getSmartLayout()?.finishRefresh()
                } else {
                    statusLayout.getSmartLayout()?.finishLoadMore()
                }
                if (adapter.dataSize <= 0) {
                    statusLayout.showError(true)
                } else {
                    statusLayout.showContent()
                }
                return@launch

            }

            // A null list from the response is treated as an empty page.
            val data = listBean.list ?: listOf()
            if (isRefreshing) {
                statusLayout.getSmartLayout()?.finishRefresh()
            } else {
                statusLayout.getSmartLayout()?.finishLoadMore()
            }

            // An empty first page clears the adapter only while the content view is showing, then
            // shows the empty state.
            if (isRefreshing && data.isEmpty()) {
                if (statusLayout.contentViewShowed) {
                    adapter.refreshData(data)
                }
                statusLayout.showEmpty(true)
                return@launch
            }

            statusLayout.showContent()
            // The next page comes from the response's pageNum. For example, with pages = 3 and
            // pageNum = 1 the stored page becomes 2 and more data is allowed. At page 3,
            // noMoreData is true and the page is left unchanged.
            val noMoreData =
                if (statusLayout.getPageNum() < listBean.pages) {
                    statusLayout.setPageNum(listBean.pageNum + 1)
                    false
                } else {
                    true
                }
            statusLayout.getSmartLayout()?.setNoMoreData(noMoreData)

            if (isRefreshing) {
                adapter.refreshData(data)
            } else {
                adapter.addData(data)
            }
            if (adapter.dataSize <= 0) {
                statusLayout.showEmpty(true)
            } else {
                statusLayout.showContent()
            }

        })


    }

    /**
     * Does nothing unless the root content is showing. With no filter set, the filter bar gives
     * way to the placeholder view.
     */
    private fun showFilter() {
        if (!rootView.contentViewShowed) {
            return
        }
        if (appBean == null && statusBean == null) {
            requireView().findViewById<LinearLayout>(R.id.llFilter).visibility =
                View.GONE
            requireView().findViewById<View>(R.id.viewPlaceholder).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.llFilter).visibility =
                View.VISIBLE
            requireView().findViewById<View>(R.id.viewPlaceholder).visibility = View.GONE
            val statusFilter =
                statusBean?.let { "状态(${it.statusName})" } ?: ""
            val appTypeFilter = appBean?.let { "类型（${it.applicationName}）" } ?: ""
            // The separator is added only when both parts are present. With only a status filter,
            // the label holds just the status part.
            val connector = if (statusFilter.isNotBlank() && appTypeFilter.isNotBlank()) "、" else ""

            requireView().findViewById<TextView>(R.id.tvFilter)
                .text = "筛选：$statusFilter$connector$appTypeFilter"
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.sbp_fragment_handle
    }
}
