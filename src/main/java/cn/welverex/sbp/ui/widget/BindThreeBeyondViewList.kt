/*
 * Makes a pool of process item views match a task list and binds each task to its view by index.
 * Views that are missing are created on the calling thread. A child coroutine on the main thread
 * then hides the extra views, binds the tasks and fills the returned list. The list comes back
 * before that child runs, so a caller must wait for the scope's children, as withContext does,
 * before reading it.
 */
package cn.welverex.sbp.ui.widget

import android.view.View
import cn.welverex.sbp.bean.home.order.ApTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 按数据数量补建或隐藏流程项View，在主线程绑定数据，返回要显示的View列表
 */
internal suspend fun CoroutineScope.bindThreeBeyondViewList(
    beyondViewList: List<ApTask>,
    viewList: MutableList<OrderProcessItemView>,
    dataList: List<ApTask>,
    orderProcessView: OrderProcessView,
    appId: String
): MutableList<View> {
    /*显示到页面列表*/
    val reList = mutableListOf<View>()
    if (beyondViewList.isEmpty()) {
        return reList
    }
    // A positive value is the number of views to create and a negative one is the number to hide:
    // 5 tasks and 3 views give 2 new views, while 2 tasks and 5 views give -3.
    val differentNum = beyondViewList.size - viewList.size
    /*创建View数量*/
    if (differentNum > 0) {
        for (i in 0 until differentNum) {
            viewList.add(OrderProcessItemView(orderProcessView.context))
        }
    }
    launch(Dispatchers.Main.immediate) {
        /*隐藏超出的View*/
        if (differentNum < 0) {
            for (i in 0 until kotlin.math.abs(differentNum)) {
                // Hides from the tail of the list: for -3 with 5 views, indices 4, 3 and 2 become
                // GONE, which leaves 0 and 1 for the two tasks.
                val hideIndex = viewList.size - 1 - i
                if (hideIndex >= 0) {
                    viewList[hideIndex].visibility = View.GONE
                }
            }
        }

        /*绑定列表并添加到流程图列表里*/
        beyondViewList.forEachIndexed { index, item ->
            viewList[index].let {
                // The last flag is checked against dataList rather than beyondViewList, so it
                // marks the final task of the whole data set.
                it.bind(
                    item,
                    index,
                    index == dataList.size - 1,
                    orderProcessView.checkFlag,
                    orderProcessView.userAuditList,
                    appId
                )
                it.visibility = View.VISIBLE
                reList.add(it)
            }
        }
    }
    return reList
}
