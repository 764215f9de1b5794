package cn.welverex.sbp.ui.home.inspect.detail

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.widget.MultipleStatusLayout
import cn.welverex.lzm.common.widget.SpacesItemDecoration
import cn.welverex.lzm.common.ui.fragment.LateInitFragment
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.inspect.InspectDeviceFilterBean
import cn.welverex.sbp.bean.home.inspect.InspectDeviceListBean
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.service.vm.inspectDevicesAwait
import cn.welverex.sbp.utils.initSbpLayout
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import kotlinx.android.synthetic.main.sbp_fragment_inspect_device.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 设备检查fragment
 */
class InspectDeviceFragment(private var taskId: String = "",
                            private var groupId: Int = 0,
                            var inspectStatus: Int = 0,
                            private val nameListener: (name: String) -> Unit = {}) : LateInitFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A page the system rebuilds gets its task, group and status back from the saved state.
        savedInstanceState?.let {
            taskId = it.getString("task_id", taskId)
            groupId = it.getInt("group_id", groupId)
            inspectStatus = it.getInt("inspect_status", inspectStatus)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("task_id", taskId)
        outState.putInt("group_id", groupId)
        outState.putInt("inspect_status", inspectStatus)
    }

    private var bean: InspectDeviceListBean? = null
    var filterBean: InspectDeviceFilterBean? = null

    companion object {
        const val CHECKED_NAME = "已检"
        const val UN_CHECK_NAME = "未检"
    }

    private val sbpVm: SbpVm by lazy { Config.createSbpVm(this) }
    val name = if (inspectStatus == 1) CHECKED_NAME else UN_CHECK_NAME


    override fun customStatusLayout(rootView: MultipleStatusLayout) = rootView.run {
        initSbpLayout(emptyId = R.layout.sbp_layout_c_c_empty)
        setInitEmptyView {
            findViewById<TextView>(R.id.tvEmptyText)?.text = "暂无${name}设备"
        }
    }

    private val adapter: InspectDeviceListAdapter by lazy {
        InspectDeviceListAdapter(this.requireContext())
    }

    private var numJob: Job? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The tab label starts at zero, for example "未检(0)". Only the checked tab (inspectStatus
        // == 1) fetches its real count up front. The unchecked tab gets its count when loadData
        // succeeds.
        nameListener("${name}(0)")
        if (inspectStatus == 1) {
            refreshNum()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        numJob?.cancel()
    }

    override fun loadData() {
        // This cancels a pending count refresh so that its late result cannot overwrite the count
        // that this load reports through nameListener.
        numJob?.cancel()
        showFilter()
        sbpVm.inspectDevices(taskId, inspectStatus, groupId,
                deviceType = filterBean?.typeId, deviceTypeName = filterBean?.typeName)
            .observe(this, Observer {
                when (it.state) {
                    ResourceState.Success -> {
                        if (it.data == null) {
                            rootView.showError()
                        } else {
                            // A successful response with a null or empty list shows the empty
                            // view. In that case bean and the label keep their previous values.
                            if (it.data?.bminspectionGroupDeviceVOList.isNullOrEmpty()) {
                                rootView.showEmpty()
                            } else {
                                rootView.showContent()
                                bean = it.data
                                // The count is the number of devices returned under the current
                                // filter. With three devices the label becomes "已检(3)".
                                val num = bean?.bminspectionGroupDeviceVOList?.size ?: 0
                                nameListener("${name}(${num})")
                                showData()
                            }
                        }
                    }
                    ResourceState.Failure -> {
                        rootView.showError()
                    }
                    else -> {
                    }
                }
            })
    }

    override fun initView() {
        ivFilter.setOnClickListener {
            // Tapping the filter icon clears the filter and reloads the full list, and showFilter
            // then hides the bar.
            filterBean = null
            refreshData()
        }
        rvData.layoutManager = LinearLayoutManager(this.requireContext())
        rvData.addItemDecoration(
                SpacesItemDecoration(this.requireContext(), 10, R.color.translucent))
        rvData.adapter = adapter
    }


    override fun getLayoutId(): Int {
        return R.layout.sbp_fragment_inspect_device
    }

    /**
     * 筛选
     */
    fun filter(filterBean: InspectDeviceFilterBean? = this.filterBean) {
        this.filterBean = filterBean
        refreshData()
    }

    /**
     * 刷新数量
     */
    fun refreshNum() {
        numJob?.cancel()
        // Main.immediate runs the start of the request right away when already on the main thread,
        // so nameListener is called on the UI thread. GlobalScope is not tied to this fragment, so
        // onDestroy has to cancel numJob.
        numJob = GlobalScope.launch(Dispatchers.Main.immediate) {
            sbpVm.inspectDevicesAwait(this@InspectDeviceFragment, taskId, inspectStatus, groupId).run {
                if (first) {
                    second?.run {
                        val num = this.bminspectionGroupDeviceVOList?.size ?: 0
                        // An empty or missing list leaves the label at its existing value, such as
                        // "已检(0)" from onViewCreated, and never reports zero over it.
                        if (num == 0) return@run
                        nameListener("${this@InspectDeviceFragment.name}(${num})")
                    }
                }
            }
        }
    }

    /**
     * 仅刷新内容区
     */
    private fun showData() {
        val data = (bean?.bminspectionGroupDeviceVOList ?: emptyList())
        adapter.refreshData(data)
    }

    /**
     * 展示筛选信息
     */
    private fun showFilter() {
        // The filter bar is only updated once content has been shown. Before that, llFilter keeps
        // the visibility it has in the layout.
        if (!rootView.contentViewShowed) return
        if (filterBean == null) {   //Gone
            llFilter.visibility = View.GONE
        } else {    //Show
            llFilter.visibility = View.VISIBLE
            tvFilter.text = "筛选：类型（${filterBean?.typeName}）"
        }
    }


}
