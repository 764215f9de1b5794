/*
 * Binds an application bean's process tasks to reusable item views and lays them out in the
 * flexLayout at a fixed width. invoke first grows the shared viewList on a background dispatcher.
 * On the main thread it then hides surplus views, binds each task and collects the shown items.
 * withContext waits for that child launch, so the list is complete when it returns. A second
 * main-thread launch rebuilds the flexbox children only when the collected list no longer matches
 * them.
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.abs

internal class OrderProcessViewBind5(
    private val orderProcessView: OrderProcessView,
    private val app: ApplicationProcessBean?,
    private val appId: String
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val apTasks: List<ApTask>? = app?.apTasks
        val viewList = orderProcessView.viewList
        val list = withContext(Dispatchers.Default) {
            mutableListOf<View>().apply {
                // No tasks yields an empty list, which later clears the flexbox.
                if (apTasks.isNullOrEmpty()) return@withContext this
                //创建viewList
                val beyondNum = apTasks.size - viewList.size
                if (beyondNum > 0) {
                    repeat(beyondNum) {
                        viewList.add(OrderProcessItemView(orderProcessView.context))
                    }
                }
                // Hiding, binding and visibility changes touch views, so they run on the main
                // thread; views beyond the task count are never added to the result.
                this@withContext.launch(Dispatchers.Main.immediate) {
                    /**隐藏多余的view**/
                    if (beyondNum < 0) {
                        repeat(abs(beyondNum)) {
                            // Hides from the end: with 5 cached views and 3 tasks, beyondNum is -2
                            // and indices 4 and 3 become GONE.
                            val vIndex = viewList.size - 1 - it
                            if (vIndex >= 0) {
                                viewList[vIndex].visibility = View.GONE
                            }
                        }
                    }

                    //绑定数据
                    repeat(apTasks.size) {
                        val view = viewList[it]
                        val task = apTasks[it]
                        val itemView = (view as OrderProcessItemView)
                        // The third argument is true only for the final task, e.g. index 2 of 3.
                        itemView.bind(
                            task,
                            it,
                            it == apTasks.size - 1,
                            orderProcessView.checkFlag,
                            orderProcessView.userAuditList,
                            appId
                        )
                        itemView.visibility = View.VISIBLE
                        add(itemView)
                    }
                }
            }
        }
        //设置UI展示
        scope.launch(Dispatchers.Main.immediate) {
            val bean = FlexBoxChildItemBean(1f, list, 0)
            val flexboxLayout = orderProcessView.findViewById<FlexboxLayout>(R.id.flexLayout)
            //移除之前的数据（提升item复用性能）
            if (bean.viewList.isEmpty() || bean.viewList.size != flexboxLayout.childCount || bean.viewList[0].parent != flexboxLayout) {

                val leftRightItemDecorationSp =
                    flexboxLayout.dividerDrawableHorizontal?.intrinsicHeight ?: 0
                val itemWidthD = leftRightItemDecorationSp * (bean.columnNum - 1f)
                // Per-item width is screen width minus column gaps and parent padding, divided by
                // columnNum; e.g. a 1080 px screen, 2 columns, a 20 px gap and 40 px padding give
                // (1080 - 20 - 40) / 2 = 510.
                val itemWidth =
                    getScreenWidth(flexboxLayout.context) - dp2px(
                        flexboxLayout.context,
                        bean.space
                    ) * (bean.columnNum - 1) - getParentPadding(flexboxLayout)

                val width = (itemWidth / bean.columnNum).toInt()

                flexboxLayout.removeAllViews()
                bean.viewList.forEach {
                    if (it.visibility == View.VISIBLE) {
                        val param = FlexboxLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        ).also { p ->
                            p.maxWidth = width
                            p.minWidth = width
                        }
                        it.layoutParams = param
                        (it.parent as? ViewGroup)?.removeView(it)
                        flexboxLayout.addView(it)
                    }
                }
            }
        }
    }
}
