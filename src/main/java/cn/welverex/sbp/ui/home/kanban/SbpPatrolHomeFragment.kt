/*
 * Shows a paged list of patrol addresses filtered by a start and end date, with single-item
 * highlighting. Each load goes through load(), which hands statusLayout.loadList a page loader
 * that queries sbpVm with the current startTime and endTime, ten items per page, into the shared
 * adapter. Callers change the range with setTimeTxt and then call refreshData to reload from page
 * one. Item clicks from the adapter come back to setItemView, which flips the clickFlag values on
 * the adapter's beans and redraws only the affected rows.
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
import cn.welverex.sbp.adapter.KnabanPatrolAdapter
import cn.welverex.sbp.bean.kanban.PatropHomeBean
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.service.vm.patrolAddressPageAwait
import cn.welverex.sbp.utils.ListDataLoad
import cn.welverex.sbp.utils.destroy
import cn.welverex.sbp.utils.loadList
import cn.welverex.sbp.utils.sbpInitTwo

import kotlinx.android.synthetic.main.fragment_sbp_patrol_home.*

//巡检list
class SbpPatrolHomeFragment(private val listener: (Int) -> Unit = {}) : LateInitFragment() {

    val sbpVm by lazy { ViewModelProviders.of(this).get(SbpVm::class.java) }

    // The same date string is joined to itself around a dash and split again, so both parts are
    // today's date; this only yields two parts if the date text has no dash, and each part then
    // has its slashes turned to dashes, as in a/b/c to a-b-c.
    private val listStr = (TimeUtil.todayDate(0) + "-" + TimeUtil.todayDate(0)).split("-")
    var startTime = listStr[0].replace("/", "-")
    var endTime = listStr[1].replace("/", "-")


    override fun getLayoutId(): Int {
        return R.layout.fragment_sbp_patrol_home
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reports 0 to the constructor's listener each time the view is created.
        listener(0)
    }

    override fun initView() {
    }

    private val adapter by lazy {
        KnabanPatrolAdapter(requireContext()) {
            setItemView(it)
        }
    }

    override fun loadData() {
        rootView.showContent()
        // setView is handed to statusLayout as its initView callback, so the list wiring runs when
        // statusLayout calls it rather than here.
        statusLayout.initView = {
            setView()
        }
        load(true)
    }

    //外部更新
    fun refreshData() {
        load(true)
    }

    private fun setView() {
        rvData.layoutManager = LinearLayoutManager(requireContext())
        rvData.addItemDecoration(SpacesItemDecoration(requireContext(), 1, R.color.translucent))
        rvData.adapter = adapter

        refreshLayout.sbpInitTwo(requireContext()) {
            // A false flag asks loadList for the next page instead of restarting.
            load(false)
        }
    }

    //点击之后相关item点击之后背景变化
    internal fun setItemView(position: Int) {
        if (adapter == null) return
        var i = -1
        // Clears every flag and remembers the last highlighted index in i, or -1 if none.
        for (j in 0..adapter.dataSize - 1) {
            if ((adapter.dataList[j] as PatropHomeBean).clickFlag) {
                (adapter.dataList[j] as PatropHomeBean).clickFlag = false
                i = j
            }
        }

        // Clicking the highlighted row removes it; with row 2 highlighted, clicking row 5 flags 5
        // and redraws rows 5 and 2.
        if (i == position) {
            (adapter.dataList[position] as PatropHomeBean).clickFlag = false
            adapter.notifyItemChanged(position)
        } else if (i > -1) {
            (adapter.dataList[position] as PatropHomeBean).clickFlag = true
            (adapter.dataList[i] as PatropHomeBean).clickFlag = false
            adapter.notifyItemChanged(position)
            adapter.notifyItemChanged(i)
        } else {
            (adapter.dataList[position] as PatropHomeBean).clickFlag = true
            adapter.notifyItemChanged(position)
        }

    }


    // Only stores the range; refreshData must follow for the list to use it.
    fun setTimeTxt(startT: String, endT: String) {
        startTime = startT
        endTime = endT
    }

    /**
     * 分页加载巡检地址数据，is_refresh 为 true 时从第一页重新加载
     */
    private fun load(is_refresh: Boolean) {
        // Skips loading when the synthetic statusLayout lookup finds no view.
        if (statusLayout == null) return
        statusLayout.loadList(isRefresh = is_refresh, loadData = object : ListDataLoad<PatropHomeBean> {
            override suspend fun load(pageNum: Int, pageSize: Int): Pair<Boolean, Resource<ListResponse<PatropHomeBean>>> {
                // Reads startTime and endTime at call time, so each page uses the current range.
                val reusltSign = sbpVm.patrolAddressPageAwait(this@SbpPatrolHomeFragment, pageNum, pageSize, startTime, endTime)
                rootView.showContent()
                return reusltSign
            }
        }, pageSize = 10, adapter = adapter)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        rootView.destroy()
        if (statusLayout != null) {
            statusLayout.destroy()
        }
    }


}
