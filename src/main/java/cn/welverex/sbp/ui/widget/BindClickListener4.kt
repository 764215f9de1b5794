/*
 * Marks the custom approval choice as selected on an order process view and lays out one row per
 * approval task in its flexbox. Each click swaps the check icons, replaces the running job in
 * showJob, and creates any missing rows off the main thread. Binding, hiding extra rows and
 * refilling the flexbox all run on the main thread, in that order.
 */
package cn.welverex.sbp.ui.widget

import android.view.View
import android.view.ViewGroup
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.connector.util.FlexBoxChildItemBean
import cn.welverex.lzm.connector.util.getParentPadding
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.order.ApTask
import cn.welverex.sbp.bean.home.order.ApplicationProcessBean
import com.google.android.flexbox.FlexboxLayout
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 选中自定义审批并展示审批流程
 */
class BindClickListener4(val orderProcessView: OrderProcessView, val app: ApplicationProcessBean?,
                         val appId: String?) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Set before the job starts, since every row's bind call receives checkFlag.
        orderProcessView.checkFlag = false
        orderProcessView.findViewById<QMUIAlphaImageButton>(R.id.ivDefaultCheck).setImageDrawable(orderProcessView.unCheckDrawable)
        orderProcessView.findViewById<QMUIAlphaImageButton>(R.id.ivCustomCheck).setImageDrawable(orderProcessView.checkDrawable)

        // The old job is cancelled so that a slower earlier rebuild cannot overwrite this one. Its
        // child layout launch is cancelled along with it.
        orderProcessView.showJob?.cancel()
        orderProcessView.showJob = GlobalScope.launch {
            val apTaskList: List<ApTask> = app?.apTasks ?: emptyList()
            val processViewList = orderProcessView.viewList
            // The inner main-thread launch is a child of this withContext scope, so the block
            // returns only after all rows are bound and collected.
            val viewList = withContext(Dispatchers.Default) {
                val childViews = ArrayList<View>()
                if (apTaskList.isNotEmpty()) {
                    //添加view
                    val dissparseCount = apTaskList.size - processViewList.size
                    // The list only grows. For example, 4 tasks and 2 rows gives 2 new rows, and
                    // rows are never removed.
                    if (dissparseCount > 0) {
                        for (i in 0 until dissparseCount) {
                            processViewList.add(OrderProcessItemView(orderProcessView.context))
                        }
                    }
                    //展示
                    launch(context = Dispatchers.Main.immediate) {
                        //隐藏不需要的view
                        if (dissparseCount < 0) {
                            for (i in 0 until kotlin.math.abs(dissparseCount)) {
                                // Walks back from the last row. With 6 rows and 2 tasks, indices 5
                                // down to 2 are hidden.
                                val index = processViewList.size - 1 - i
                                if (index >= 0) {
                                    processViewList[index].visibility = View.GONE
                                }
                            }
                        }
                        //填充内容
                        for (i in apTaskList.indices) {
                            val item = processViewList[i]
                            val task = apTaskList[i]
                            (item as OrderProcessItemView).bind(task, i, i == apTaskList.lastIndex, orderProcessView.checkFlag, orderProcessView.userAuditList, appId ?: "")
                            // Resets visibility in case this row was hidden by an earlier, shorter
                            // task list.
                            item.visibility = View.VISIBLE
                            childViews.add(item)
                        }
                    }
                }

                childViews
            }
            // Runs after viewList is complete, and inside the outer job, so cancelling showJob
            // also stops this layout step.
            launch(context = Dispatchers.Main.immediate) {
                val item = FlexBoxChildItemBean(1f, viewList, 0)
                val flexboxLayout = orderProcessView.findViewById<FlexboxLayout>(R.id.flexLayout)
                // An empty row list always takes this branch, so removeAllViews clears the flexbox
                // when there are no tasks.
                if (item.viewList.isEmpty() || item.viewList.size != flexboxLayout.childCount || item.viewList[0].parent != flexboxLayout) {
                    val lineSpaceDividerHeight = (flexboxLayout.dividerDrawableHorizontal?.intrinsicHeight ?: 0) * (item.columnNum - 1)
                    val space_around_column_normal = flexboxLayout.context.dp2px(item.space) * (item.columnNum - 1)
                    // The same width goes to both minWidth and maxWidth below, which pins each row
                    // to the available screen width per column.
                    val flexItemMaxWidth: Int = ((flexboxLayout.context.getScreenWidth() - space_around_column_normal - getParentPadding(flexboxLayout)) / item.columnNum).toInt()
                    flexboxLayout.removeAllViews()
                    item.viewList.forEach {
                        if (it.visibility == View.VISIBLE) {
                            val flexBoxParams = FlexboxLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                            flexBoxParams.maxWidth = flexItemMaxWidth
                            flexBoxParams.minWidth = flexItemMaxWidth
                            // Each row is removed from any previous parent first, because Android
                            // refuses to add a view that already has one.
                            it.layoutParams = flexBoxParams
                            (it.parent as? ViewGroup)?.removeView(it)
                            flexboxLayout.addView(it)
                        }
                    }
                }
            }
        }
    }
}
