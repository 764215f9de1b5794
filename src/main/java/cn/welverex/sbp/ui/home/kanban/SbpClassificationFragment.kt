/*
 * Shows a paged list of single-item classification entries for a date range, which defaults to
 * today. loadData shows the content, registers setView as the status layout's init hook and starts
 * a refreshing load. Each page is fetched through sbpVm.classificationPageAwait with the current
 * startTime and endTime. To change the range, call setTimeTxt and then refreshData. onDestroyView
 * releases both layouts.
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
import cn.welverex.sbp.adapter.OrderClassificationAdapter
import cn.welverex.sbp.bean.kanban.ClassificationBean
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.service.vm.classificationPageAwait
import cn.welverex.sbp.utils.ListDataLoad
import cn.welverex.sbp.utils.destroy
import cn.welverex.sbp.utils.loadList
import cn.welverex.sbp.utils.sbpInitTwo
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.fragment_sbp_classification.*

/**
 * 看板 - 单品分类
 */
class SbpClassificationFragment(private val listener: (Int) -> Unit = {}) : LateInitFragment() {
    // viewModel初始化
    internal val sbpVm by lazy { ViewModelProviders.of(this).get(SbpVm::class.java) }
    private val adapter by lazy { OrderClassificationAdapter(requireContext()) }
    // Index 0 and index 1 both hold today's date only if todayDate's text contains no dash.
    val listStr = (TimeUtil.todayDate(0) + "-" + TimeUtil.todayDate(0)).split("-")
    private var startTime : String = ""
    private var endTime :String= ""
    init {
        startTime = listStr[0].replace("/","-")
        endTime = listStr[1].replace("/","-")
    }
    override fun initView() {
    }

    override fun getLayoutId(): Int=R.layout.fragment_sbp_classification
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

         // Tells the host 0 each time the view is created.
         listener.invoke(0)
    }
    override fun loadData() {
        rootView.showContent()
        statusLayout.setInitView { setView() }
        load(true)
    }
    private fun setView(){
        rvData.layoutManager = LinearLayoutManager(requireContext())
        rvData.addItemDecoration(SpacesItemDecoration(requireContext(), 1, R.color.translucent))
        rvData.adapter = adapter
        refreshLayout.sbpInitTwo (requireContext()) { load(false) }

    }
    fun refreshData(){
        load(true)
    }
    private fun load(isRefresh: Boolean) {
        // The synthetic statusLayout is null when there is no view yet or the view has been
        // destroyed, so the load is skipped.
        if (statusLayout == null) {
            return
        }
        val adapter = adapter
        val loadData = object : ListDataLoad<ClassificationBean> {
            override suspend fun load(pageNum: Int, pageSize: Int): Pair<Boolean, Resource<ListResponse<ClassificationBean>>> {
                val ret = sbpVm.classificationPageAwait(this@SbpClassificationFragment, pageNum, pageSize,startTime,endTime)
                // Runs after every page request.
                rootView.showContent()
                return ret
            }
        }
        // Uses pages of 10 items, and isRefresh is passed through unchanged.
        statusLayout.loadList(isRefresh, 10, adapter, loadData = loadData)
    }

    // Stores the range only; nothing reloads until refreshData or the refresh layout triggers a
    // load.
    fun setTimeTxt(startT:String,endT:String) {
         // Logs the previous range, because it runs before the assignment.
         Logger.d( "==============time"+startTime+"==="+endTime)
        startTime = startT
        endTime = endT
    }

    override fun onDestroyView() {
        super.onDestroyView()
        rootView.destroy()
        // The ?. call skips cleanup when the layout is already gone.
        statusLayout?.destroy()
    }

}
