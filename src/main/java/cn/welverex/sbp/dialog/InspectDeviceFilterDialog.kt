/*
 * Shows a bottom sheet where the user picks one device filter for an inspection task, then reports
 * the choice through a callback. show() stores the task, type and group ids and the preselected
 * id. The status layout then calls loadData, which fetches the options and passes them to
 * refreshData. refreshData adds an "all" entry at the front, reuses or creates item views, binds
 * text, tag and selection, and lays the visible views into the flexbox in two equal columns. Item
 * clicks update currentId and currentBean and rerun refreshData. The confirm button passes
 * currentBean to the listener, or null for the "all" entry.
 */
package cn.welverex.sbp.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import cn.welverex.lzm.common.dialog.MyBottomDialog
import cn.welverex.lzm.common.util.getScreenHeight
import cn.welverex.lzm.common.widget.MultipleStatusLayout
import cn.welverex.lzm.connector.util.FlexBoxChildItemBean
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.inspect.InspectDeviceFilterBean
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.service.vm.inspectFilterDeviceAwait
import cn.welverex.sbp.ui.home.todo.TodoFilterItemView
import cn.welverex.sbp.utils.initSbpLayout
import com.google.android.flexbox.FlexboxLayout
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.abs

/**
 * @description: 选中设备下拉单选
 */
class InspectDeviceFilterDialog : MyBottomDialog() {


    /**
     * Created on first access, so it is not built until loadData needs it.
     */
    private val sbpVm: SbpVm by lazy {
        Config.createSbpVm(this)
    }

    /**
     * Built once and returned from onCreateView, and its load and init hooks run loadData and
     * initView. Its height is two thirds of the screen, so a 2400 px screen gives 800 * 2 = 1600
     * px.
     */
    private val rootView: MultipleStatusLayout by lazy {
        MultipleStatusLayout(requireContext()).apply {
            setContentViewLayoutId(R.layout.sbp_dialog_inspect_device_filter)
            setLoadData {
                loadData()
            }
            setInitView {
                initView()
            }
            useDefaultLoadingView(requireContext())
            setBackgroundResource(R.drawable.bg_white_20dp_only_top)
            initSbpLayout()
            layoutParams =
                ViewGroup.LayoutParams(-1, (getScreenHeight(requireContext()) / 3) * 2)
            // Shows a masked loading view after a 300 ms delay.
            showLoading(delay = 300L, showMask = true)
        }
    }

    /**
     * Returns -1 because the view comes from onCreateView rather than from a layout id.
     */
    override fun getLayoutId() = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return rootView
    }

    private var taskId: Int = 0 //巡检任务id
    private var type: Int = 0
    private var groupId: Int = 0


    /**
     * Receives the chosen filter, or null when "all" is confirmed.
     */
    private var listener: ((InspectDeviceFilterBean?) -> Unit)? = null

    /**
     * Both jobs run in GlobalScope, which does not end with the dialog, so they are cancelled
     * here.
     */
    override fun onDestroy() {
        super.onDestroy()
        loadJob?.cancel()
        showJob?.cancel()
    }


    /**
     * 筛选完成回调
     */
    fun getListener() = listener

    fun setListener(listener: ((InspectDeviceFilterBean?) -> Unit)?) {
        this.listener = listener
    }

    /**
     * Holds the bean of the last clicked item; show() resets only currentId, not this.
     */
    var currentBean: InspectDeviceFilterBean? = null

    private var loadJob: Job? = null
    /**
     * Cancels any earlier load or render first, so an older result cannot overwrite a newer one.
     * In the result pair, the first value marks success and the second is the option list, which
     * may be null.
     */
    private fun loadData() {
        loadJob?.cancel()
        showJob?.cancel()
        loadJob = GlobalScope.launch(Dispatchers.Main.immediate) {
            val result = sbpVm.inspectFilterDeviceAwait(this@InspectDeviceFilterDialog, groupId, type, taskId)
            if (!result.first) {
                rootView.showError()
                return@launch
            }
            rootView.showContent()
            refreshData(result.second)
        }
    }

    private fun initView() {
        // Maps the "all" sentinel to null before calling the listener, then dismisses.
        requireView().findViewById<QMUIAlphaTextView>(R.id.tvConfirm).setOnClickListener {
            if (currentBean?.typeId == DEFAULT_ID) {
                currentBean = null
            }
            listener?.invoke(currentBean)
            dismissAllowingStateLoss()
        }
    }

    /**
     * Item views are kept across refreshes and reused by index; the list only grows.
     */
    private val viewList = mutableListOf<TodoFilterItemView>()
    private var currentId: Int = DEFAULT_ID //当前选中tag
    /**
     * A null response still renders the single "all" entry.
     */
    private fun refreshData(response: List<InspectDeviceFilterBean>?) {
        showJob?.cancel()
        showJob = GlobalScope.launch {
            val taskList = response?.toMutableList() ?: mutableListOf()
            taskList.add(0, InspectDeviceFilterBean(DEFAULT_ID, "全部", null))
            val viewList = viewList
            // 在后台补齐所需的筛选项view，再切回主线程绑定数据
            val visibleViews = withContext(Dispatchers.Default) {
                val visibleViewList = mutableListOf<View>()
                if (taskList.isEmpty()) {
                    return@withContext visibleViewList
                }
                // A positive delta means more items than views, so 5 items and 3 views creates 2
                // new views; a negative delta means surplus views that must be hidden.
                val deltaCount = taskList.size - viewList.size
                if (deltaCount > 0) {
                    for (index in 0 until deltaCount) {
                        viewList.add(TodoFilterItemView(requireContext()).apply {
                            // Reruns refreshData with the same response only when the id changes,
                            // so the selection highlight is rebound; an item without a typeId
                            // counts as DEFAULT_ID.
                            setOnClickListener {
                                val bean = it.tag as? InspectDeviceFilterBean
                                val id = bean?.typeId ?: DEFAULT_ID
                                if (currentId != id) {
                                    currentId = id
                                    currentBean = bean
                                    refreshData(response)
                                }
                            }
                        })
                    }
                }
                // withContext waits for this child to finish, so visibleViewList is filled before
                // it is returned.
                launch(Dispatchers.Main.immediate) {
                    if (deltaCount < 0) {
                        for (index in 0 until abs(deltaCount)) {
                            viewList.getOrNull(viewList.size - 1 - index)?.visibility = View.GONE
                        }
                    }
                    for (index in taskList.indices) {
                        val view = viewList[index]
                        val bean = taskList[index]
                        view.text = bean.typeName
                        view.tag = bean
                        // Selects the item whose typeId equals currentId; "all" matches when
                        // currentId is DEFAULT_ID.
                        view.isSelected = bean.typeId.takeIf { it != null } == currentId
                        view.visibility = View.VISIBLE
                        visibleViewList.add(view)
                    }
                }
                visibleViewList
            }
            // Posted so the flexbox has been measured before column widths are computed.
            requireView().findViewById<FlexboxLayout>(R.id.flexLayout).post {
                val bean = FlexBoxChildItemBean(2F, visibleViews)
                val flexLayout = requireView().findViewById<FlexboxLayout>(R.id.flexLayout)
                val visibleViewList = bean.viewList
                // Views are re-added only when the list is empty, the child count differs, or the
                // views are not already in this flexbox, so a pure selection change keeps the
                // existing layout.
                val needNew = if (visibleViewList.isEmpty()) {
                    true
                } else if (visibleViewList.size != flexLayout.childCount) {
                    true
                } else {
                    visibleViewList[0].parent != flexLayout
                }
                if (!needNew) {
                    return@post
                }
                // Uses the horizontal divider's intrinsic height as the gap between the two
                // columns.
                val marginSpace = (
                    ((flexLayout.dividerDrawableHorizontal?.intrinsicHeight ?: 0)) * (bean.columnNum - 1)
                ).toFloat()
                // A width of 1000 px and a divider of 20 px give (1000 - 20) / 2 = 490 px per
                // column.
                val columnWidth = ((requireView().findViewById<FlexboxLayout>(R.id.flexLayout).measuredWidth - marginSpace) / bean.columnNum).toInt()
                flexLayout.removeAllViews()
                bean.viewList.forEach {
                    if (it.visibility != View.VISIBLE) {
                        return@forEach
                    }
                    val params = FlexboxLayout.LayoutParams(-1, -2)
                    params.maxWidth = columnWidth
                    params.minWidth = columnWidth
                    it.layoutParams = params
                    (it.parent as? ViewGroup)?.removeView(it)
                    flexLayout.addView(it)
                }
            }
        }
    }

    private var showJob: Job? = null
    /**
     * Sets the ids used by loadData and the preselected id before the dialog is shown.
     */
    fun show(manager: FragmentManager, tag: String?, taskId: Int, type: Int, groupId: Int, currentFilter: InspectDeviceFilterBean?) {
        this.taskId = taskId
        this.type = type
        this.groupId = groupId
        currentId = currentFilter?.typeId ?: DEFAULT_ID
        super.show(manager, tag)
    }

    companion object {
        /**
         * Sentinel id for the "all" entry and for no selection.
         */
        private const val DEFAULT_ID = Int.MIN_VALUE
    }
}
