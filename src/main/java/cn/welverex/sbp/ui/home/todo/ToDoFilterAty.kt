/*
 * Screen where the user picks one application filter and, when asked, one status filter, then
 * hands both choices back to the caller as an activity result. lunch passes the previous ids
 * through the intent. setup reads them into currentId and currentStatusId, wires close and
 * confirm, and posts the two loads. Each ViewModel LiveData success feeds refreshData or
 * refreshStatus, which fill a reusable pool of chip views in a coroutine and lay them out in a
 * FlexboxLayout. A chip click changes the current id and reruns the same refresh, so the highlight
 * moves.
 */
package cn.welverex.sbp.ui.home.todo

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.addStatusBarTopPadding
import cn.welverex.lzm.connector.util.FlexBoxChildItemBean
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.ApplicationFilterBean
import cn.welverex.sbp.bean.home.StatusFilterBean
import cn.welverex.sbp.service.vm.SbpVm

import com.google.android.flexbox.FlexboxLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlinx.android.synthetic.main.sbp_activity_to_do_filter.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.math.abs

/**
 * ToDoFilterAty
 * 待办筛选
 */
@Route(path = "/sbp/ToDoFilterAty")
class ToDoFilterAty : BaseActivity() {

    /**
     * Chosen application. It starts as the loaded item matching lastId and changes on each chip
     * click; it stays null if nothing matched and no chip was clicked.
     */
    private var currentBean: ApplicationFilterBean? = null
    /**
     * Chosen status, kept the same way as currentBean but matched on statusCode.
     */
    private var currentStatusBean: StatusFilterBean? = null

    companion object {
        /**
         *  @param : last [ApplicationFilterBean.applicationId] 上一次选择的数据，否则显示"全部"
         */
        fun lunch(activity: Activity, code: Int, lastId: Int? = null, hasStatus: Boolean = false, lastStatusId: Int?  = null) {
            // Opens this screen for a result with requestCode code. Null ids are sent as
            // DEFAULT_ID, so lunch(activity, 1) arrives with lastId Int.MIN_VALUE, hasStatus false
            // and nothing preselected but "全部".
            ARouterUtil.getARouter().build("/sbp/ToDoFilterAty")
                    .apply {
                        withInt(LAST_ID_KEY, lastId ?: DEFAULT_ID)
                        withBoolean(HAS_STATUS_KEY, hasStatus)
                        withInt(LAST_STATUS_ID_KEY, lastStatusId ?: DEFAULT_ID)
                    }
                    .navigation(activity, code)
        }

        /**
         * 默认的id值
         */
        private const val DEFAULT_ID = Int.MIN_VALUE

        /**
         * 上一次选择的
         */
        private const val LAST_ID_KEY = "last_id_key"

        private const val LAST_STATUS_ID_KEY = "last_status_id_key"

        private const val HAS_STATUS_KEY = "has_status_key"

        /**
         * Result extra holding the chosen ApplicationFilterBean, or null when "全部" or nothing was
         * chosen.
         */
        const val APPLICATIONS_BEAN_KEY = "applications_bean_key"

        /**
         * Result extra holding the chosen StatusFilterBean, or null in the same cases.
         */
        const val STATUS_FILTER_KEY = "status_filter_key"
    }

    private val sbpVm by lazy {
        ViewModelProviders.of(this).get(SbpVm::class.java)
    }

    /**
     * Read once from the launching intent; a missing extra falls back to DEFAULT_ID.
     */
    private val lastId by lazy {
        intent?.getIntExtra(LAST_ID_KEY, DEFAULT_ID) ?: DEFAULT_ID
    }
    /**
     * When false, the status row stays hidden and statusFilterList requests nothing.
     */
    private val hasStatus by lazy {
        intent?.getBooleanExtra(HAS_STATUS_KEY, false) ?: false
    }

    private val lastStatusId by lazy {
        intent?.getIntExtra(LAST_STATUS_ID_KEY, DEFAULT_ID) ?: DEFAULT_ID
    }

    override fun setup() {
        QMUIStatusBarHelper.translucent(this)
        setContentView(R.layout.sbp_activity_to_do_filter)

        //动态设置状态栏padding
        llTitle.addStatusBarTopPadding()

        //关闭
        ivClose.setOnClickListener { onBackPressed() }
        // Tapping the blank area closes like ivClose, so no result is set and the caller gets no
        // extras.
        viewPlaceholder.setOnClickListener { onBackPressed() }

        //保存
        tvConfirm.setOnClickListener {
            //如果是"全部",返回null
            if (currentBean?.applicationId == DEFAULT_ID) {
                // The "全部" item built in refreshData carries DEFAULT_ID, so choosing it returns
                // null, meaning no application filter.
                currentBean = null
            }

            // Same mapping for the "全部" status item built in refreshStatus.
            if (currentStatusBean?.statusCode == DEFAULT_ID) {
                currentStatusBean = null
            }

            val intent = Intent()
            intent.putExtra(APPLICATIONS_BEAN_KEY, currentBean)
            intent.putExtra(STATUS_FILTER_KEY, currentStatusBean)
            // The result is set before onBackPressed so it is delivered when the screen finishes.
            setResult(Activity.RESULT_OK, intent)
            onBackPressed()
        }

        // Initial visibility only; statusFilterList may hide the row again on empty data or
        // failure.
        llStatus.visibility = if (hasStatus) View.VISIBLE else View.GONE

        //记录上一次选中的
        currentId = lastId
        // These ids decide which chip is marked selected; seeding them with the last ids
        // highlights the previous choice.
        currentStatusId = lastStatusId

        // Posting waits until flexLayout has been measured, because refreshData divides its
        // measuredWidth into columns.
        flexLayout.post {
            applicationFilterList()
        }

        flStatus.post {
            statusFilterList()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The refresh jobs run in GlobalScope and touch this activity's views, so they are
        // cancelled here rather than by any lifecycle scope.
        showJob?.cancel()

        showStatusJob?.cancel()
    }

    /**
     * 获取筛选数据
     */
    private fun applicationFilterList() {
        sbpVm.apply {
            // Observed with this activity as owner. Only Success is handled, so loading and
            // failure leave the application area empty.
            applicationFilterList().observe(this@ToDoFilterAty, Observer { resource ->
                when (resource.state) {
                    ResourceState.Success -> {
                        // Null data leaves the screen unchanged.
                        resource.data?.let {
                            currentBean = it.firstOrNull { info ->
                                info.applicationId == lastId
                            }
                            refreshData(it)
                        }
                    }
                    else -> {
                    }
                }
            })
        }
    }

    /**
     * 获取状态筛选数据
     */
    private fun statusFilterList() {
        // Without the status flag nothing is requested, and the row keeps the GONE set in setup.
        if (hasStatus) {
            sbpVm.apply {
                statusFilterList().observe(this@ToDoFilterAty, Observer { resource ->
                    when (resource.state) {
                        ResourceState.Success -> {
                            val data = resource.data
                            // An empty or null status list hides the whole status row instead of
                            // showing only "全部".
                            if (data.isNullOrEmpty()) {
                                //隐藏状态筛选
                                llStatus.visibility = View.GONE
                                return@Observer
                            }
                            //记录状态
                            currentStatusBean = data.firstOrNull { it.statusCode == lastStatusId }
                            //显示状态筛选
                            llStatus.visibility = View.VISIBLE
                            refreshStatus(data)
                        }
                        // A failed load also hides the row.
                        ResourceState.Failure -> {
                            llStatus.visibility = View.GONE
                        }
                        else -> {
                        }
                    }
                })
            }
        }
    }

    /**
     * Id of the highlighted application chip; DEFAULT_ID means "全部".
     */
    var currentId: Int = DEFAULT_ID
    var currentStatusId: Int = DEFAULT_ID
    /**
     * Each refresh cancels the previous job of its kind, so only the latest rebuild reaches the
     * layout.
     */
    private var showJob: Job? = null
    private var showStatusJob: Job? = null

    /**
     * Pool of application chip views. It grows to the largest list seen and never shrinks; surplus
     * views are hidden, not removed.
     */
    val viewList: MutableList<TodoFilterItemView> = mutableListOf()

    val statusViewList: MutableList<TodoFilterItemView> = mutableListOf()

    /**
     * Adds "全部", sizes the view pool to the list, binds each bean to a chip, and relays out
     * flexLayout only when the set of chips changed.
     */
    fun refreshData(response: List<ApplicationFilterBean>) {

        //取消上一个任务
        showJob?.cancel()

        showJob = GlobalScope.launch {
            //确保第一个为"全部"
            val list = response.toMutableList()
            // "全部" always sits at index 0, so a response of 3 items gives 4 chips.
            list.add(0, ApplicationFilterBean(DEFAULT_ID, "", "全部", 2))

            //复用已有的条目view，不足时补充，多余的隐藏
            val visibleViewList = withContext(Dispatchers.Default) {
                val visibleViewList = mutableListOf<View>()
                if (list.isEmpty()) {
                    return@withContext visibleViewList
                }
                // Example: 4 items and 2 pooled views give beyondNum 2, so 2 views are created. 4
                // items and 6 pooled views give -2, so views at indices 5 and 4 are hidden below.
                val beyondNum = list.size - viewList.size
                if (beyondNum > 0) {
                    repeat(beyondNum) {
                        val view = TodoFilterItemView(this@ToDoFilterAty)
                        // The bean comes from the tag set during binding. Only a change of id
                        // reruns refreshData with the same response, so clicking the selected chip
                        // does nothing.
                        view.setOnClickListener {
                            val bean = it.tag as? ApplicationFilterBean
                            val applicationId = bean?.applicationId ?: DEFAULT_ID
                            if (currentId != applicationId) {
                                currentId = applicationId
                                currentBean = bean
                                refreshData(response)
                            }
                        }
                        viewList.add(view)
                    }
                }
                // Visibility, text and selection are changed on the main thread; visibleViewList
                // is filled here in list order.
                launch(Dispatchers.Main.immediate) {
                    if (beyondNum < 0) {
                        for (i in 0 until abs(beyondNum)) {
                            val index = viewList.size - 1 - i
                            if (index >= 0) {
                                viewList[index].visibility = View.GONE
                            }
                        }
                    }
                    // The first list.size pooled views are reused in order, and each gets its bean
                    // as tag for the click handler.
                    for (i in list.indices) {
                        val view = viewList[i]
                        val bean = list[i]
                        view.setText(bean.applicationName)
                        view.tag = bean
                        view.isSelected = bean.applicationId == currentId
                        view.visibility = View.VISIBLE
                        visibleViewList.add(view)
                    }
                }
                visibleViewList
            }

            launch(Dispatchers.Main.immediate) {
                val bean = FlexBoxChildItemBean(2f, visibleViewList)
                // The layout is rebuilt only when the visible count differs from childCount or the
                // first view is not already a child. Otherwise the in-place updates above are
                // enough and the views keep their positions.
                val layout = flexLayout
                //条目未变化时无需重新布局
                if (bean.viewList.isEmpty() || bean.viewList.size != layout.childCount
                        || bean.viewList[0].parent != layout) {
                    val dividerHeight = layout.dividerDrawableHorizontal?.intrinsicHeight ?: 0
                    val dividerTotal = (bean.columnNum - 1) * dividerHeight
                    // columnNum items share one row. Example: width 1000, divider height 10 and
                    // columnNum 2 give (1000 - 10) / 2 = 495 per item.
                    val itemWidth = ((flexLayout.measuredWidth - dividerTotal) / bean.columnNum).toInt()
                    layout.removeAllViews()
                    for (view in bean.viewList) {
                        // Hidden pool views are skipped, so only bound chips are added.
                        if (view.visibility != View.VISIBLE) {
                            continue
                        }
                        val params = FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        params.maxWidth = itemWidth
                        params.minWidth = itemWidth
                        // Equal min and max widths fix every chip at itemWidth. The view is then
                        // detached from any old parent, because addView throws for a view that
                        // already has one.
                        view.layoutParams = params
                        (view.parent as? ViewGroup)?.removeView(view)
                        layout.addView(view)
                    }
                }
            }
        }
    }

    /**
     * Mirrors refreshData for statuses, using statusViewList, currentStatusId and flStatus, and
     * matching on statusCode instead of applicationId.
     */
    fun refreshStatus(response: List<StatusFilterBean>) {

        //取消上一个任务
        showStatusJob?.cancel()

        showStatusJob = GlobalScope.launch {
            //确保第一个为"全部"
            val list = response.toMutableList()
            // "全部" status with DEFAULT_ID is always first, so 2 statuses give 3 chips.
            list.add(0, StatusFilterBean(DEFAULT_ID, "全部"))

            //复用已有的条目view，不足时补充，多余的隐藏
            val visibleViewList = withContext(Dispatchers.Default) {
                val visibleViewList = mutableListOf<View>()
                if (list.isEmpty()) {
                    return@withContext visibleViewList
                }
                // Same pool sizing as refreshData: a positive value creates views, a negative
                // value hides the surplus from the end.
                val beyondNum = list.size - statusViewList.size
                if (beyondNum > 0) {
                    repeat(beyondNum) {
                        val view = TodoFilterItemView(this@ToDoFilterAty)
                        view.setOnClickListener {
                            val bean = it.tag as? StatusFilterBean
                            val statusCode = bean?.statusCode ?: DEFAULT_ID
                            // Only a different statusCode reruns the refresh, moving the highlight
                            // to the clicked chip.
                            if (currentStatusId != statusCode) {
                                currentStatusId = statusCode
                                currentStatusBean = bean
                                refreshStatus(response)
                            }
                        }
                        statusViewList.add(view)
                    }
                }
                launch(Dispatchers.Main.immediate) {
                    if (beyondNum < 0) {
                        for (i in 0 until abs(beyondNum)) {
                            val index = statusViewList.size - 1 - i
                            if (index >= 0) {
                                statusViewList[index].visibility = View.GONE
                            }
                        }
                    }
                    for (i in list.indices) {
                        val view = statusViewList[i]
                        val bean = list[i]
                        view.setText(bean.statusName)
                        view.tag = bean
                        view.isSelected = bean.statusCode == currentStatusId
                        view.visibility = View.VISIBLE
                        visibleViewList.add(view)
                    }
                }
                visibleViewList
            }

            launch(Dispatchers.Main.immediate) {
                val bean = FlexBoxChildItemBean(2f, visibleViewList)
                // The same rebuild check and width calculation as for flexLayout, applied to
                // flStatus.
                val layout = flStatus
                //条目未变化时无需重新布局
                if (bean.viewList.isEmpty() || bean.viewList.size != layout.childCount
                        || bean.viewList[0].parent != layout) {
                    val dividerHeight = layout.dividerDrawableHorizontal?.intrinsicHeight ?: 0
                    val dividerTotal = (bean.columnNum - 1) * dividerHeight
                    val itemWidth = ((flStatus.measuredWidth - dividerTotal) / bean.columnNum).toInt()
                    layout.removeAllViews()
                    for (view in bean.viewList) {
                        if (view.visibility != View.VISIBLE) {
                            continue
                        }
                        val params = FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        params.maxWidth = itemWidth
                        params.minWidth = itemWidth
                        view.layoutParams = params
                        (view.parent as? ViewGroup)?.removeView(view)
                        layout.addView(view)
                    }
                }
            }
        }
    }
}
