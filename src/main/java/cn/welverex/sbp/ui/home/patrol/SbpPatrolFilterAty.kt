/*
 * Shows a full-screen list of patrol filter options for the given type, lets the user pick one and
 * returns the pick to the caller. The caller opens it through lunch with a request code and the
 * code picked last time. setup reads those extras and then asks SbpVm for the options, and each
 * successful result goes to refreshData. refreshData puts an "all" entry first, grows a reusable
 * pool of item views, then binds and highlights them on the main thread and lays them out two per
 * row. Tapping an item sets currentId and currentBean and redraws; confirm returns currentBean, or
 * null when "all" is picked.
 */
package cn.welverex.sbp.ui.home.patrol

import com.alibaba.android.arouter.facade.annotation.Route

import android.app.Activity
import android.content.Intent
import android.view.View

import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.addStatusBarTopPadding
import cn.welverex.lzm.connector.util.FlexBoxChildItemBean
import cn.welverex.lzm.connector.util.addChildItemView
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.patrol.SbpPatrolFilterBean
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.ui.home.todo.TodoFilterItemView

import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlinx.android.synthetic.main.sbp_activity_patrol_filter.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.math.abs

/**
 * 巡检筛选
 */
@Route(path = "/sbp/SbpPatrolFilterAty")
class SbpPatrolFilterAty : BaseActivity() {

    companion object {

        const val PATROL_FILTER_BEAN_KEY = "patrol_filter_bean_key"
        private const val LAST_CODE_KEY = "last_code_key"
        /**
         * Int.MIN_VALUE is the code of the prepended "全部" (all) entry, and also stands for "no
         * previous code passed".
         */
        private const val DEFAULT_ID = Int.MIN_VALUE
        private const val TYPE_KEY = "type_key"
        private const val TITLE_KEY = "title_key"

        /**
         * Opens this screen for a result under the request code; a null lastCode becomes
         * DEFAULT_ID, so the all entry starts selected.
         */
        fun lunch(activity: Activity, code: Int, title: String, type: Int, lastCode: Int? = null) {
            ARouterUtil.getARouter()
                .build("/sbp/SbpPatrolFilterAty")
                .withInt(LAST_CODE_KEY, (lastCode ?: DEFAULT_ID))
                .withInt(TYPE_KEY, type)
                .withString(TITLE_KEY, title)
                .navigation(activity, code)
        }
    }

    private val sbpVm: SbpVm by lazy { ViewModelProviders.of(this).get(SbpVm::class.java) }
    /**
     * The option returned on confirm; it is set from the loaded list and by item taps.
     */
    var currentBean: SbpPatrolFilterBean? = null
    private val lastId : Int by lazy { intent?.getIntExtra(LAST_CODE_KEY, DEFAULT_ID) ?: DEFAULT_ID }
    private var showJob: Job? = null
    /**
     * Pool of item views kept across refreshes; it only grows, and views not needed are hidden,
     * not removed.
     */
    val viewList = mutableListOf<TodoFilterItemView>()
    /**
     * Code of the highlighted item; setup starts it at lastId and taps change it.
     */
    var currentId = DEFAULT_ID
    private val type: Int by lazy { intent?.getIntExtra(TYPE_KEY, 0) ?: 0 }
    private val titleText: String? by lazy { intent?.getStringExtra(TITLE_KEY) }

    override fun setup() {
        QMUIStatusBarHelper.translucent(this)
        setContentView(R.layout.sbp_activity_patrol_filter)
        llTitle.addStatusBarTopPadding()
        ivClose.setOnClickListener { onBackPressed() }
        viewPlaceholder.setOnClickListener { onBackPressed() }
        tvConfirm.setOnClickListener {
            // The all entry goes back as a null extra, so the caller gets no filter.
            if (currentBean?.code == DEFAULT_ID) {
                currentBean = null
            }
            setResult(Activity.RESULT_OK, Intent().apply { this.putExtra(PATROL_FILTER_BEAN_KEY, currentBean) })
            onBackPressed()
        }
        currentId = lastId
        tvTitle.text = titleText
        // Posted to flexLayout, so loading starts only when the view's message queue runs it after
        // setup returns.
        flexLayout.post { applicationFilterList() }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a render still running in GlobalScope, which this activity's lifecycle does not
        // cancel by itself.
        showJob?.cancel()
    }

     /**
     * 加载筛选选项
     */
    private fun applicationFilterList() {
        val liveData =  sbpVm.filterLimit(type)
        liveData.observe(this) {
            when (it.state) {
                ResourceState.Success -> {
                    it.data?.let {  data ->
                        currentBean = data.find{ bean-> bean.code == lastId }
                        refreshData(data)
                    }
                }
                else -> {
                }
            }
        }


    }

     fun refreshData(response: List<SbpPatrolFilterBean>) {
        // Cancels any earlier render, so a slower one is dropped before it can overwrite this one.
        showJob?.cancel()
        showJob = GlobalScope.launch {
            val showData = response.toMutableList()
            // Because this entry is prepended, showData holds at least one item.
            showData.add(0, SbpPatrolFilterBean(DEFAULT_ID, "全部"))
            val viewList = withContext(Dispatchers.Default) {
                val showViewList = mutableListOf<View>()
                if (showData.isEmpty()) {
                    return@withContext showViewList
                }

                // Here viewList is the pool property, not the local result; e.g. 3 options plus
                // "all" against an empty pool gives diff 4, so four views are created.
                val diff = showData.size - viewList.size
                if (diff > 0) {
                    //增加view
                    for (index in 0 until diff) {
                        val childView = TodoFilterItemView(this@SbpPatrolFilterAty)
                        // A tap re-renders the same response, so changing the selection does not
                        // reload from SbpVm.
                        childView.setOnClickListener {
                            (it.tag as? SbpPatrolFilterBean)?.code.let { tagId ->
                                val code = tagId ?: DEFAULT_ID
                                if (currentId != code) {
                                    currentId = code
                                    currentBean = it.tag as? SbpPatrolFilterBean
                                    refreshData(response)
                                }
                            }

                        }
                        viewList.add(childView)
                    }
                }

                // This child coroutine belongs to withContext, so withContext returns only after
                // it has filled showViewList on the main thread.
                launch(Dispatchers.Main.immediate) {
                    //隐藏多余数据
                    if (diff < 0) {
                        // Example: a pool of 6 and 4 entries gives diff -2, which hides pool
                        // indices 5 and 4.
                        for (index in 0 until abs(diff)) {
                            viewList.getOrNull(viewList.size - 1 - index)?.visibility =
                                View.GONE
                        }
                    }

                    for (index in 0 until showData.size) {

                        viewList[index].also {

                            val data = showData[index]
                            it.text = data.desc
                            it.tag = data
                            // Highlights the entry whose code equals currentId; with DEFAULT_ID,
                            // that is the all entry.
                            it.isSelected = data.code == currentId
                            it.visibility = View.VISIBLE
                            showViewList.add(it)
                        }
                    }
                }

                showViewList
            }

            launch(Dispatchers.Main.immediate) {
                val flexBoxChildItemBean =
                    FlexBoxChildItemBean(viewList = viewList, columnNum = 2f)
                // Lays out only the views bound in this pass, two per row.
                flexLayout.addChildItemView(flexBoxChildItemBean)
            }
        }
    }
}
