/*
 * Shows a paged list of users for a start and end time that default to today, loading the data
 * through the view model. loadData shows the content, registers setView to build the list and
 * refresh layout, and then loads the first page. refreshData and the load-more callback both go
 * through load. The current page number and the running job are stored on statusLayout, so each
 * new request cancels the one before it. setTimeTxt only stores the range, and the next load uses
 * it.
 */
package cn.welverex.sbp.ui.home.kanban

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.ui.fragment.LateInitFragment
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.widget.SpacesItemDecoration
import cn.welverex.sbp.R
import cn.welverex.sbp.adapter.KanbanUserAdapter
import cn.welverex.sbp.bean.kanban.UserBean
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.service.vm.patrolUserPageAwait
import cn.welverex.sbp.utils.ListDataLoad
import cn.welverex.sbp.utils.destroy
import cn.welverex.sbp.utils.getJob
import cn.welverex.sbp.utils.getPageNum
import cn.welverex.sbp.utils.getRecyclerView
import cn.welverex.sbp.utils.getSmartLayout
import cn.welverex.sbp.utils.sbpInitTwo
import cn.welverex.sbp.utils.setJob
import cn.welverex.sbp.utils.setPageNum
import kotlinx.android.synthetic.main.fragment_sbp_patrol_user.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * @description 巡更人员
 */
class SbpPatrolUserFragment(private val listener: (Int) -> Unit = {}) : LateInitFragment() {

    private val sbpVm by lazy { ViewModelProviders.of(this)[SbpVm::class.java] }
    private val adapter by lazy { KanbanUserAdapter(requireContext()) }
    // Both halves come from the same call, so the default range is a single day; taking parts 0
    // and 1 assumes todayDate returns no hyphen of its own.
    private val listStr = "${TimeUtil.todayDate(0)}-${TimeUtil.todayDate(0)}".split("-")
    private var startTime = listStr[0].replace("/","-")
    private var endTime = listStr[1].replace("/","-")

    override fun getLayoutId(): Int {
        return R.layout.fragment_sbp_patrol_user
    }

    override fun initView() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Calls the constructor listener with 1 each time the view is created.
        listener(1)
    }

    override fun loadData() {
        rootView.showContent()
        statusLayout.setInitView { setView() }
        load(true)
    }

    fun refreshData() {
        load(true)
    }

    private fun setView() {
        rvData.layoutManager = LinearLayoutManager(requireContext())
        rvData.addItemDecoration(SpacesItemDecoration(requireContext(), 1, R.color.translucent))
        rvData.adapter = adapter
        refreshLayout.sbpInitTwo(context = requireContext(),
                loadMore = { load(false) })
    }

    // Nothing reloads here; the new range is used from the next load, such as refreshData.
    fun setTimeTxt(startT : String, endT : String){
        this.startTime = startT
        this.endTime = endT
    }

    private fun load(isRefresh: Boolean) {
        // Returns early when the synthetic view lookup finds no status layout, for example once
        // the view is gone.
        if (statusLayout == null) return
        val dataLoader = object : ListDataLoad<UserBean> {
            override suspend fun load(pageNum: Int, pageSize: Int): Pair<Boolean, Resource<ListResponse<UserBean>>> {
                val pair = sbpVm.patrolUserPageAwait(this@SbpPatrolUserFragment, pageNum, pageSize,startTime,endTime)
                rootView.showContent()
                return pair
            }
        }
        // Only one page request per status layout runs at a time
        statusLayout.getJob()?.cancel()
        // Immediate main dispatch lets the UI updates below run on the main thread, and the job is
        // stored so the next load can cancel it.
        statusLayout.setJob(GlobalScope.launch(Dispatchers.Main.immediate) {
            if (isRefresh) {
                // A refresh restarts at page 1 and scrolls to the top before requesting.
                statusLayout.setPageNum(1)
                statusLayout.getRecyclerView()?.scrollToPosition(0)
            }

            val (success, dataResource) = dataLoader.load(statusLayout.getPageNum(), 10)
            val data = dataResource?.data
            val hasData = success && data != null
            val refreshLayout = statusLayout.getSmartLayout()
            // On failure or a null body, the indicator is stopped; the error view appears only
            // when no rows are listed yet, otherwise the existing rows stay.
            if (!hasData) {
                if (isRefresh) refreshLayout?.finishRefresh()
                else refreshLayout?.finishLoadMore()
                if (adapter.dataSize <= 0) {
                    statusLayout.showError(true)
                } else statusLayout.showContent()
                return@launch
            }
            data!!
            val list = data.list ?: listOf()
            if (isRefresh) refreshLayout?.finishRefresh()
            else refreshLayout?.finishLoadMore()

            if (isRefresh && list.isEmpty()) {
                // An empty first page clears old rows only if the content view is showing, then
                // shows the empty state.
                if (statusLayout.contentViewShowed) adapter.refreshData(list)
                statusLayout.showEmpty(true)
                return@launch
            }

            statusLayout.showContent()
            // The next page comes from the server's pageNum: on page 2 of 3 it stores 3 and allows
            // more, and on page 3 of 3 it marks no more data.
            if (statusLayout.getPageNum() < data.pages) {
                statusLayout.setPageNum(data.pageNum + 1)
                refreshLayout?.setNoMoreData(false)
            } else {
                refreshLayout?.setNoMoreData(true)
            }
            if (isRefresh) adapter.refreshData(list)
            else adapter.addData(list)
            // After appending, an adapter that is still empty shows the empty state.
            if (adapter.dataSize <= 0) {
                statusLayout.showEmpty(true)
            } else statusLayout.showContent()
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        rootView.destroy()
        statusLayout?.destroy()
    }
}
