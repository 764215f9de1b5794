/*
 * Handles a tap on the default toggle: it sets the check flag, swaps the two toggle icons and
 * redraws the process chart from the application's tasks. Any earlier showJob is cancelled first,
 * since every run works on the same shared viewList. Views are prepared through
 * bindThreeBeyondViewList inside withContext(Dispatchers.Default). That call returns only after
 * its main-thread child has bound every view. The result is then laid into the flex layout on the
 * main thread.
 */
package cn.welverex.sbp.ui.widget

import android.view.View
import android.view.ViewGroup
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.connector.util.FlexBoxChildItemBean
import cn.welverex.lzm.connector.util.getParentPadding
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.order.ApplicationProcessBean
import com.google.android.flexbox.FlexboxLayout
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 点击切换按钮View
 */
internal class CheckClickListener(
    private val orderProcessView: OrderProcessView,
    private val app: ApplicationProcessBean?,
    private val appId: String
) : View.OnClickListener {

    override fun onClick(view: View) {
        orderProcessView.checkFlag = true
        orderProcessView.findViewById<QMUIAlphaImageButton>(R.id.ivDefaultCheck)
            .setImageDrawable(orderProcessView.checkDrawable)
        orderProcessView.findViewById<QMUIAlphaImageButton>(R.id.ivCustomCheck)
            .setImageDrawable(orderProcessView.unCheckDrawable)

        orderProcessView.showJob?.cancel()
        /*处理可点击的订单状态流程图*/
        orderProcessView.showJob = GlobalScope.launch {
            // A null app or a null task list becomes an empty list, so nothing is bound and the
            // layout ends up cleared.
            val apTasks = app?.apTasks ?: listOf()
            val viewList = orderProcessView.viewList
            val list = withContext(Dispatchers.Default) {
                val list = bindThreeBeyondViewList(apTasks, viewList, apTasks, orderProcessView, appId)
                list
            }
            launch(Dispatchers.Main.immediate) {
                showProcessOrderList(list)
            }
        }
    }

    /*流程图列表有变化时，按单列宽度重新填充到 flexLayout*/
    private fun showProcessOrderList(list: List<View>) {
        val bean = FlexBoxChildItemBean(1.0f, list, 0)
        val layout = orderProcessView.findViewById<FlexboxLayout>(R.id.flexLayout)
        // Rebuilds only when the list is empty, when its size differs from the layout's child
        // count, or when its first view is not already in this layout; otherwise the current
        // children are kept.
        if (bean.viewList.isEmpty() || bean.viewList.size != layout.childCount || bean.viewList[0].parent != layout) {
            val dividerHeight = layout.dividerDrawableHorizontal?.intrinsicHeight ?: 0
            val dividerSpace = (bean.columnNum - 1) * dividerHeight
            val context = layout.context
            // The column width is the screen width minus the gaps between columns and the parent
            // padding, divided by the column count. With one column, a 1080 px screen and 48 px of
            // padding give 1032 px.
            val itemWidth = ((getScreenWidth(context)
                    - (bean.columnNum - 1) * dp2px(context, bean.space)
                    - getParentPadding(layout)) / bean.columnNum).toInt()
            layout.removeAllViews()
            for (item in bean.viewList) {
                if (item.visibility != View.VISIBLE) {
                    continue
                }
                val params = FlexboxLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // Setting the same min and max width pins each item to exactly the computed column
                // width.
                params.maxWidth = itemWidth
                params.minWidth = itemWidth
                item.layoutParams = params
                (item.parent as? ViewGroup)?.removeView(item)
                // The view is detached from its old parent first, because addView rejects a child
                // that already has one.
                layout.addView(item)
            }
        }
    }
}
