/*
 * Shows a paged list of department entries for a start and end date, fetched through
 * SbpVm.departmentsPageAwait. loadData gives setView to statusLayout as its init step and then
 * starts a first-page load. Each load cancels the job saved by the previous load, runs the request
 * on the main dispatcher, and updates the page counter, the refresh layout and the content, empty
 * or error state. Tapping a row moves a single selection flag between rows. setTimeTxt only stores
 * a new date range, which the next load uses.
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
import cn.welverex.sbp.adapter.DepartmentAdapter
import cn.welverex.sbp.bean.kanban.DepartmentsBean
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.service.vm.departmentsPageAwait
import cn.welverex.sbp.utils.ListDataLoad
import cn.welverex.sbp.utils.destroy
import cn.welverex.sbp.utils.getJob
import cn.welverex.sbp.utils.getPageNum
import cn.welverex.sbp.utils.getRecyclerView
import cn.welverex.sbp.utils.getSmartLayout
import cn.welverex.sbp.utils.setJob
import cn.welverex.sbp.utils.setPageNum
import cn.welverex.sbp.utils.sbpInitTwo

import kotlinx.android.synthetic.main.fragment_sbp_department.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The listener defaults to doing nothing, and this class only calls it once, with 1, from
 * onViewCreated.
 */
class SbpDepartmentFragment(private val listener: (pos: Int) -> Unit = {}) : LateInitFragment() {
    private val sbpVm: SbpVm by lazy {
        ViewModelProviders.of(this).get(SbpVm::class.java)
    }

    // Joining two copies of todayDate(0) with a hyphen and splitting on hyphens gives those two
    // copies as parts 0 and 1 only when the date text has no hyphen. Slashes in each part then
    // become hyphens.
    private val listStr = "${TimeUtil.todayDate(0)}-${TimeUtil.todayDate(0)}".split("-")
    private var startTime = listStr[0].replace("/", "-")
    private var endTime = listStr[1].replace("/", "-")


    private val adapter by lazy {
        DepartmentAdapter(requireContext()) { pos ->
            setItemView(pos)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listener(1)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_sbp_department
    }

    override fun initView() {

    }

    override fun loadData() {
        rootView.showContent()

        // Recycler and refresh-layout wiring is handed to statusLayout as its init callback rather
        // than run here directly.
        statusLayout.setInitView {
            setView()
        }
        load(true)
    }

    fun refreshData() {
        load(true)
    }


    private fun setView() {

        rvData.layoutManager = LinearLayoutManager(requireContext())
        rvData.addItemDecoration(
            SpacesItemDecoration(requireContext(), 1, R.color.translucent)
        )
        rvData.adapter = adapter
        // The callback calls load(false), which keeps the stored page number and appends the
        // result instead of replacing the list.
        refreshLayout.sbpInitTwo(
            requireContext()
        ) { load(false) }
    }

    // Keeps at most one row flagged. Every set flag is cleared and the last one's index is
    // remembered. With row 2 selected, tapping 2 leaves nothing selected, and tapping 5 selects 5
    // and redraws both 2 and 5. With nothing selected, lastPos stays -1 and only the tapped row is
    // set.
    private fun setItemView(pos: Int) {
        adapter?.let {
            var lastPos = -1
            for (i in 0..(it.dataSize - 1)) {
                if ((it.dataList[i] as DepartmentsBean).clickFlag) {
                    (it.dataList[i] as DepartmentsBean).clickFlag = false
                    lastPos = i
                }
                if (i == it.dataSize - 1) {
                    break
                }
            }
            if (lastPos == pos) {
                (it.dataList[pos] as DepartmentsBean).clickFlag = false
                adapter?.notifyItemChanged(pos)
            } else if (lastPos > -1) {
                (it.dataList[pos] as DepartmentsBean).clickFlag = true
                (it.dataList[lastPos] as DepartmentsBean).clickFlag = false

                adapter?.notifyItemChanged(pos)
                adapter?.notifyItemChanged(lastPos)
            } else {
                (it.dataList[pos] as DepartmentsBean).clickFlag = true
                adapter?.notifyItemChanged(pos)
            }
        }

    }


    // Only stores the range; call refreshData afterwards to reload with it.
    fun setTimeTxt(startT: String, endT: String) {
        startTime = startT
        endTime = endT
    }

    private fun load(isRefresh: Boolean) {

        // When statusLayout is null, no request is made.
        statusLayout?.run {
            val loader: ListDataLoad<DepartmentsBean> = object : ListDataLoad<DepartmentsBean> {
                override suspend fun load(
                    pageNum: Int,
                    pageSize: Int
                ): Pair<Boolean, Resource<ListResponse<DepartmentsBean>>> {

                    val r = sbpVm.departmentsPageAwait(
                        this@SbpDepartmentFragment,
                        pageNum,
                        pageSize,
                        startTime, endTime
                    )

                    this@SbpDepartmentFragment.rootView.showContent()

                    return r
                }
            }


            //取消上一次任务
            getJob()?.cancel()
            // Cancelling the earlier job stops a slower old response from overwriting newer
            // results. Main.immediate keeps the UI calls below on the main thread.
            setJob(GlobalScope.launch(Dispatchers.Main.immediate) {
                if (isRefresh) {
                    setPageNum(1)
                    getRecyclerView()?.scrollToPosition(0)
                }

                val result = loader.load(getPageNum(), 10)
                val resource = result.second
                val data = resource?.data
                // A response counts as a success only if its flag is true and it carries data.
                val isSuccess = result.first && data != null
                //请求数据失败
                if (!isSuccess) {

                    getSmartLayout()?.run {
                        if (isRefresh) finishRefresh()
                        else finishLoadMore()
                    }

                    resource?.message

                    // On failure the error view appears only when no rows are shown; otherwise the
                    // existing rows stay visible.
                    if (this@SbpDepartmentFragment.adapter.dataSize <= 0) {
                        showError(true)
                    } else {
                        showContent()
                    }
                    return@launch
                }
                // A null list is treated as empty.
                val list = data!!.list ?: emptyList()
                getSmartLayout()?.run {
                    if (isRefresh) finishRefresh()
                    else finishLoadMore()
                }

                //显示空视图
                if (isRefresh && list.isEmpty()) {
                    if (contentViewShowed)
                        this@SbpDepartmentFragment.adapter.refreshData(list)

                    showEmpty(true)
                    return@launch
                }

                showContent()

                var isEnd = false
                //判断是否有更多数据
                if (getPageNum() < data.pages) {
                    setPageNum(data.pageNum + 1)
                } else {
                    isEnd = true
                }
                getSmartLayout()?.setNoMoreData(isEnd)

                if (isRefresh) this@SbpDepartmentFragment.adapter.refreshData(list)
                else this@SbpDepartmentFragment.adapter.addData(list)

                if (this@SbpDepartmentFragment.adapter.dataSize <= 0) {
                    showEmpty(true)
                } else {
                    showContent()
                }
            })


        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // statusLayout is destroyed only when the view still has it.
        rootView.destroy()
        if (statusLayout == null) return
        statusLayout.destroy()
    }
}
