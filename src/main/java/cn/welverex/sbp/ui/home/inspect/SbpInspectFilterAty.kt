package cn.welverex.sbp.ui.home.inspect

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.addStatusBarTopPadding
import cn.welverex.lzm.connector.util.FlexBoxChildItemBean
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.inspect.SbpInspectFilterBean
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.ui.home.todo.TodoFilterItemView

import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.flexbox.FlexboxLayout
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import java.io.Serializable

import kotlin.math.abs

import kotlinx.android.synthetic.main.sbp_activity_patrol_filter.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Route(path = "/sbp/SbpInspectFilterAty")
class SbpInspectFilterAty : BaseActivity() {

    companion object {
        private const val LAST_CODE_KEY = "last_code_key"
        /**
         * Sentinel labelKey for both the added "all" entry and "no previous selection"; a
         * confirmed choice with this key is returned as null.
         */
        private const val DEFAULT_ID = Int.MIN_VALUE
        const val INSPECT_FILTER_BEAN_KEY = "patrol_filter_bean_key"
        //当前type 查询状态
        private const val TYPE_KEY = "type_key"
        private const val TITLE_KEY = "title_key"

        /**
         * Starts the screen for a result; a null lastCode is sent as DEFAULT_ID, so the "all" row
         * starts selected.
         */
        fun lunch(
            activity: Activity,
            code: Int,
            title: String,
            type: Int,
            lastCode: Int? = null
        ) {
            ARouterUtil.getARouter().build("/sbp/SbpInspectFilterAty").run {
                withInt(LAST_CODE_KEY, lastCode ?: DEFAULT_ID)
                withInt(TYPE_KEY, type)
                withString(TITLE_KEY, title)
                navigation(activity, code)
            }
        }
    }

    private val sbpVm by lazy { ViewModelProviders.of(this)[SbpVm::class.java] }

    private val lastId by lazy { intent?.getIntExtra(LAST_CODE_KEY, DEFAULT_ID) ?: DEFAULT_ID }

    private val type by lazy { intent?.getIntExtra(TYPE_KEY, 0) ?: 0 }

    private val titleText by lazy { intent?.getStringExtra(TITLE_KEY) }

    /**
     * Selected option; it starts as the fetched entry whose labelKey equals lastId, or null if no
     * entry matches.
     */
    var currentBean: SbpInspectFilterBean? = null

    val viewList: MutableList<TodoFilterItemView> = ArrayList()

    /**
     * labelKey of the highlighted row, compared with each bean's labelKey whenever rows are bound.
     */
    var currentId = DEFAULT_ID

    private var showJob: Job? = null

    override fun setup() {
        QMUIStatusBarHelper.translucent(this)
        setContentView(R.layout.sbp_activity_patrol_filter)

        llTitle.addStatusBarTopPadding()

        ivClose.setOnClickListener {
            onBackPressed()
        }
        viewPlaceholder.setOnClickListener {
            onBackPressed()
        }

        tvConfirm.setOnClickListener {
            // Choosing the "all" row means no filter, so the extra is sent as null.
            if (currentBean?.labelKey == DEFAULT_ID) {
                currentBean = null
            }
            setResult(Activity.RESULT_OK, Intent().apply {
                putExtra(INSPECT_FILTER_BEAN_KEY, currentBean as Serializable?)
            })
            onBackPressed()
        }

        currentId = lastId

        tvTitle.text = titleText

        // Deferred until after layout so that flexLayout.measuredWidth is known when refreshData
        // computes the column width.
        flexLayout.post {
            applicationFilterList()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a pending refreshData so it does not touch the rows after the screen is gone.
        showJob?.cancel()
    }

    private fun applicationFilterList() {
        sbpVm.filterCondition(
            type = type
        ).observe(this) {
            // Only Success is handled, and other states leave the list as it is; type 1 reads the
            // "inspectStatus" list from the result map and any other type reads "resultStatus".
            when (it.state) {
                ResourceState.Success -> {
                    it.data?.let { data ->
                        val key = if (type == 1) "inspectStatus" else "resultStatus"
                        // A failed lookup yields null, which becomes an empty option list, so only
                        // the "all" row is shown.
                        val response = try {
                            data[key]
                        } catch (e: Exception) {
                            null
                        }
                        currentBean = response?.firstOrNull {
                            it.labelKey == lastId
                        }
                        refreshData(response ?: emptyList())
                    }
                }
                else -> {}
            }
        }
    }

    fun refreshData(response: List<SbpInspectFilterBean>) {
        showJob?.cancel()
        // The previous job is cancelled first, so only the latest call binds the rows and rapid
        // clicks do not interleave.
        showJob = GlobalScope.launch {
            val finalList = response.toMutableList().apply {
                add(
                    0,
                    SbpInspectFilterBean(DEFAULT_ID, "全部")
                )
            }
            // 异步创建所有View
            val views = withContext(Dispatchers.Default) {
                val list = ArrayList<View>()
                if (finalList.isEmpty()) {
                    return@withContext list
                }
                // 需要创建的数量
                val shouldCreateNum = finalList.size - viewList.size
                // Rows are pooled in viewList and only the shortfall is created: 5 options with 3
                // pooled rows creates 2, while 5 options with 7 pooled rows creates none and the
                // main-thread block hides 2.
                if (shouldCreateNum > 0) {
                    for (i in 0 until shouldCreateNum) {
                        val view = TodoFilterItemView(this@SbpInspectFilterAty).apply {
                            // The listener reads the bean from the row's tag, so a pooled row
                            // follows whatever it was last bound to; it calls refreshData with the
                            // response captured when the row was created.
                            setOnClickListener {
                                val bean = it.tag as? SbpInspectFilterBean
                                val id = bean?.labelKey ?: DEFAULT_ID
                                if (currentId != id) {
                                    currentId = id
                                    currentBean = bean
                                    refreshData(
                                        response
                                    )
                                }
                            }
                        }
                        viewList.add(view)
                    }
                }
                // 切到主线程
                launch(Dispatchers.Main.immediate) {
                    if (shouldCreateNum < 0) {
                        // 隐藏掉部分view
                        for (index in 0 until abs(shouldCreateNum)) {
                            // Rows are hidden from the end of the pool: with shouldCreateNum of -2
                            // and 7 rows, indices 6 and 5 become GONE.
                            val currentIndex = viewList.size - 1 - index
                            if (currentIndex >= 0) viewList[currentIndex].visibility =
                                View.GONE
                        }
                    }
                    finalList.forEachIndexed { index, bean ->
                        val textview = viewList[index]
                        textview.text = bean.labelValue
                        textview.tag = bean
                        // Rows whose labelKey equals currentId are highlighted and all others are
                        // cleared, because pooled rows keep their old state.
                        textview.isSelected = bean.labelKey == currentId
                        textview.visibility = View.VISIBLE
                        list.add(textview)
                    }
                }
                // withContext waits for the child launch above to finish, so list has been filled
                // on the main thread before it is returned.
                list
            }
            launch(Dispatchers.Main.immediate) {
                val bean = FlexBoxChildItemBean(2f, views)
                // 计算item宽高等属性
                val dividerHorizontalHeight =
                    flexLayout.dividerDrawableHorizontal?.intrinsicHeight ?: 0
                // The flex children are rebuilt only when the bound rows differ from those already
                // attached; a selection click with the same options keeps the layout, and only
                // text, tag and selection change in place.
                if (bean.viewList.isEmpty() || bean.viewList.size != flexLayout.childCount
                    || bean.viewList[0].parent != flexLayout
                ) {
                    val dividerVerticalHeight =
                        flexLayout.dividerDrawableHorizontal?.intrinsicHeight ?: 0
                    // 每行总共减去的Padding的值
                    val totalParentPadding = (bean.columnNum - 1) * dividerVerticalHeight
                    val totalWidth = flexLayout.measuredWidth - totalParentPadding
                    // Two columns share the width minus one divider: a width of 1000 and a divider
                    // 20 high give (1000 - 20) / 2 = 490 per row.
                    val childItemWidth = (totalWidth / bean.columnNum).toInt()
                    flexLayout.removeAllViews()
                    bean.viewList.forEach { childView ->
                        if (childView.visibility != View.VISIBLE) {
                            return@forEach
                        }
                        val lp = FlexboxLayout.LayoutParams(
                            FlexboxLayout.LayoutParams.MATCH_PARENT,
                            FlexboxLayout.LayoutParams.WRAP_CONTENT
                        )
                        lp.maxWidth = childItemWidth
                        lp.minWidth = childItemWidth
                        childView.layoutParams = lp
                        // A row must be detached from any previous parent before addView, which
                        // otherwise throws.
                        val parent = childView.parent as? ViewGroup
                        parent?.removeView(childView)
                        flexLayout.addView(childView)
                    }
                }
            }
        }
    }
}
