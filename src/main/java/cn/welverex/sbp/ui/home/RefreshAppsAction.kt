/*
 * Rebuilds the home screen's app grid from the fragment's application list, reusing item views the
 * fragment keeps between refreshes. refresh creates any views that are missing. On the main thread
 * it then hides surplus views, binds each app to a view and collects the bound views. A second
 * main-thread job places those views into the FlexboxLayout at equal widths. It skips that step
 * when the layout already has the same number of children and the first view is already inside it.
 * Clicking a view opens the order-type screen for the app stored in its tag.
 */
package cn.welverex.sbp.ui.home

import android.view.View
import android.view.ViewGroup

import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.connector.util.FlexBoxChildItemBean
import cn.welverex.lzm.connector.util.getParentPadding

import com.google.android.flexbox.FlexboxLayout

import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.HomeApplication
import cn.welverex.sbp.ui.home.order.SbpOrderTypeActivity
import cn.welverex.sbp.ui.widget.SbpHomeItemView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.math.abs

/**
 * 功能：首页应用列表刷新操作
 */
class RefreshAppsAction(private val fragment: SbpHomeFragment) {

    suspend fun refresh(scope: CoroutineScope) {

        val appList = fragment.appList
        val itemViewList = fragment.appItemViewList
        val flexBoxItemList = withContext(Dispatchers.Default) {

            val flexBoxItemList = mutableListOf<View>()
            if (appList.isEmpty()) {
                return@withContext flexBoxItemList
            }

            // Positive when there are more apps than views, negative when fewer apps remain; e.g.
            // 6 apps with 4 views gives 2 views to create, 3 apps with 5 views gives -2.
            val new = appList.size - itemViewList.size
            if (new > 0) {
                for (index in 0 until new) {
                    itemViewList.add(SbpHomeItemView(fragment.requireContext()).apply {
                        setPadding(0, context.dp2px(10), 0, 0)
                        setOnClickListener {
                            // The tag is only set during binding below, so an unbound view ignores
                            // clicks.
                            val app = (tag as? HomeApplication) ?: return@setOnClickListener
                            SbpOrderTypeActivity.lunch(
                                fragment.requireActivity(),
                                app.applicationName,
                                app.formTemplateKey.toString(),
                                app.applicationId.toString(),
                                app.applicationKey,
                                false,
                                "",
                                0,
                                0
                            )
                        }
                    })
                }
            }

            // 在 withContext 的作用域内启动，withContext 会等待其完成后再返回列表
            launch(Dispatchers.Main.immediate) {
                if (new < 0) {
                    //删减应用
                    for (index in 0 until abs(new)) {
                        // Hides views from the end of the list; e.g. 5 views with new = -2 hides
                        // indices 4 and 3. Hidden views stay in the list so a later refresh can
                        // reuse them.
                        val indexOfList = itemViewList.size - 1 - index
                        if (indexOfList < 0) continue
                        itemViewList[indexOfList].visibility = View.GONE
                    }
                }
                for (j in itemViewList.indices) {
                    // Only the first appList.size views are bound, made visible and returned.
                    if (appList.size <= j) break
                    val itemView = itemViewList[j]
                    val application = appList[j]
                    (itemView as SbpHomeItemView).apply {
                        tag = application
                        bind(application.applicationName, application.iconUrl)
                    }
                    itemView.visibility = View.VISIBLE
                    flexBoxItemList.add(itemView)
                }
            }
            return@withContext flexBoxItemList
        }

        scope.launch(Dispatchers.Main.immediate) {
            val flexLayout = fragment.view!!.findViewById<FlexboxLayout>(R.id.flApp)
            val flexBoxBeanChild = FlexBoxChildItemBean(4F, flexBoxItemList, 0)

            // An empty list always goes through here, which clears the layout.
            if (flexBoxBeanChild.viewList.isEmpty()
                || flexBoxBeanChild.viewList.size != flexLayout.childCount
                || flexBoxBeanChild.viewList[0].parent != flexLayout
            ) {
                val deviderWidth =
                    (flexLayout.dividerDrawableHorizontal?.intrinsicHeight ?: 0)
                val totalDeviderSpace = (flexBoxBeanChild.columnNum - 1) * deviderWidth
                val spaceLeft = flexLayout.context.run {
                    // Width left for items after spacing and parent padding; e.g. a 1080 px
                    // screen, zero spacing, 40 px padding and 4 columns gives 260 px per item.
                    getScreenWidth() -
                            (flexBoxBeanChild.columnNum - 1) * dp2px(flexBoxBeanChild.space) -
                            getParentPadding(flexLayout)
                }
                val singleItemWidth = (spaceLeft / flexBoxBeanChild.columnNum).toInt()
                flexLayout.removeAllViews()
                flexBoxBeanChild.viewList.forEach {
                    if (it.visibility == View.VISIBLE) {
                        it.layoutParams = FlexboxLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        ).apply {
                            // Setting both limits fixes every visible item at exactly one column
                            // width despite MATCH_PARENT.
                            maxWidth = singleItemWidth
                            minWidth = singleItemWidth
                        }
                        (it.parent as? ViewGroup)?.removeView(it)
                        flexLayout.addView(it)
                    }
                }
            }
        }
    }

}
