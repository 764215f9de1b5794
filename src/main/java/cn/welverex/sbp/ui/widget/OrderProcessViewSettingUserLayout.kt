/*
 * Refreshes the process item views in the flexLayout after a handler is chosen. updateSettingUser
 * rebinds the tasks into a view list on a background dispatcher. It then launches
 * OrderProcessViewSettingUserLayout on the main thread, which replaces the flexbox children only
 * when they differ from that list. Each visible view is added with equal min and max widths.
 */
package cn.welverex.sbp.ui.widget

import android.view.View
import android.view.ViewGroup
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.connector.util.FlexBoxChildItemBean
import cn.welverex.lzm.connector.util.getParentPadding
import cn.welverex.sbp.R
import com.google.android.flexbox.FlexboxLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class OrderProcessViewSettingUserLayout(
    private val orderProcessView: OrderProcessView,
    private val list: MutableList<View>
){
    operator fun invoke(){
        val bean = FlexBoxChildItemBean(1f, list, 0)
        val flexboxLayout = orderProcessView.findViewById<FlexboxLayout>(R.id.flexLayout)
        //移除之前的数据（提升item复用性能）
        if (bean.viewList.isEmpty() || bean.viewList.size != flexboxLayout.childCount || bean.viewList[0].parent != flexboxLayout) {

            val leftRightItemDecorationSp = ( flexboxLayout.dividerDrawableHorizontal?.intrinsicHeight ?: 0 )
            val itemWidthD = leftRightItemDecorationSp*(bean.columnNum-1f)
            // Example: a 1080 px screen, columnNum 3, a 16 px gap and 32 px padding give (1080 -
            // 32 - 32) / 3 = 338.67, truncated to 338 by toInt.
            val itemWidth = getScreenWidth(flexboxLayout.context)-dp2px(flexboxLayout.context, bean.space)*(bean.columnNum-1)-getParentPadding(flexboxLayout)

            val width = (itemWidth/bean.columnNum).toInt()

            flexboxLayout.removeAllViews()
            bean.viewList.forEach {
                if (it.visibility == View.VISIBLE) {
                    val param = FlexboxLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    ).also { p ->
                        p.maxWidth = width
                        p.minWidth =  width
                    }
                    it.layoutParams = param
                    (it.parent as? ViewGroup)?.removeView(it)
                    flexboxLayout.addView(it)
                }
            }
        }
    }
}

/**
 * 选择处理人后，用新的 userAuditList 重新绑定流程项并刷新 flexLayout
 */
internal suspend fun CoroutineScope.updateSettingUser(orderProcessView: OrderProcessView) {
    // A missing bean or task list falls back to an empty list.
    val apTasks = orderProcessView.applicationProcessBean?.apTasks ?: listOf()
    val list = withContext(Dispatchers.Default) {
        bindThreeBeyondViewList(apTasks, orderProcessView.viewList, apTasks, orderProcessView, orderProcessView.appId)
    }
    // Layout runs after the background binding returns, on the main thread because it mutates
    // views.
    launch(Dispatchers.Main.immediate) {
        OrderProcessViewSettingUserLayout(orderProcessView, list)()
    }
}
