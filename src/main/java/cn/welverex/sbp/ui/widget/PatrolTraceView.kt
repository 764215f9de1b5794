/*
 * Lays out a list of trajectory nodes as item views inside a FlexboxLayout, reusing a pool of
 * PatrolTraceItemView. Both public bind overloads reduce their bean to a list of OrderTrajectory
 * plus an over flag and pass them to the private bind. The private bind first cancels any earlier
 * run. It then grows the pool and binds one visible view per node on the main thread, and hides
 * the surplus views. Last, it rebuilds the flex container when the number or parent of the shown
 * views has changed. Within bind, viewList is read and changed only inside Main dispatcher blocks.
 */
package cn.welverex.sbp.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.connector.util.FlexBoxChildItemBean
import cn.welverex.lzm.connector.util.getParentPadding
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.inspect.InspectTaskDetailBean
import cn.welverex.sbp.bean.home.inspect.covert
import cn.welverex.sbp.bean.home.inspect.isOver
import cn.welverex.sbp.bean.home.patrol.OrderTrajectory
import cn.welverex.sbp.bean.home.patrol.PatrolTaskInfoBean
import cn.welverex.sbp.bean.home.patrol.isOver
import com.google.android.flexbox.FlexboxLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.abs

class PatrolTraceView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null) :
    LinearLayout(context, attr) {

    /**
     * Pool of item views that only grows: when there are fewer nodes, the extra views are hidden,
     * not removed.
     */
    val viewList = mutableListOf<PatrolTraceItemView>()
    /**
     * The running bind job, kept so the next bind can cancel it before an older run overwrites the
     * newer data.
     */
    private var showJob: Job? = null

    init {
        layoutParams = ViewGroup.LayoutParams(-1, -2)
        orientation = VERTICAL
        setPadding(0, dp2px(context, 10), 0, dp2px(context, 110))
        LayoutInflater.from(context).inflate(R.layout.sbp_layout_patrol_trace, this, true)
    }

    /**
     * A missing view or a failing call is caught and printed, so a bad id never crashes the
     * caller.
     */
    fun setContentBgColor(@ColorRes colorRes: Int) {
        try {
            findViewById<TextView>(R.id.tv1).setBackgroundResource(colorRes)
            findViewById<FlexboxLayout>(R.id.flexLayout).setBackgroundResource(colorRes)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun bind(bean: PatrolTaskInfoBean?) {
        bind(bean?.orderTrajectoryList, bean.isOver())
    }

    fun bind(bean: InspectTaskDetailBean?) {
        bind(bean?.nodeTraceList.covert(), bean.isOver())
    }

    private fun bind(trajectoryList: List<OrderTrajectory>?, isOver: Boolean) {
        // Cancelling before starting a new run keeps two binds from racing over the shared
        // viewList.
        showJob?.cancel()

        var vList = mutableListOf<PatrolTraceItemView>()
        var nodeList = trajectoryList ?: emptyList()
        showJob = GlobalScope.launch {
            vList = withContext(Dispatchers.Default) {
                val showViewList = mutableListOf<PatrolTraceItemView>()

                /** 1.调整view */
                if (nodeList.isEmpty()) return@withContext showViewList
                //1.1小于倍数则添加view
                val beyondNum = withContext(Dispatchers.Main.immediate) {
                    // For example, 5 nodes and a pool of 3 adds 2 views and returns 2, while 2
                    // nodes and a pool of 5 adds none and returns -3.
                    val num = nodeList.size - viewList.size
                    if (num > 0) {
                        repeat(num) {
                            viewList.add(PatrolTraceItemView(context))
                        }
                    }
                    num
                }

                //2.给view动态绑定数据
                launch(Dispatchers.Main.immediate) {
                    //2.1超出范围则隐藏view
                    if (beyondNum < 0) {
                        // With a pool of 5 and beyondNum -3, indices 4, 3 and 2 are hidden,
                        // leaving 0 and 1 for the nodes.
                        repeat(abs(beyondNum)) {
                            val index = viewList.size - 1 - it
                            if (index >= 0) {
                                viewList[index].visibility = View.GONE
                            }
                        }
                    }
                    // The first and last flags let each item view tell the ends of the trace apart
                    // from the middle.
                    for (index in nodeList.indices) {
                        val view = viewList[index]
                        view.bind(
                            nodeList[index],
                            index == 0,
                            index == nodeList.lastIndex,
                            isOver
                        )
                        view.visibility = View.VISIBLE
                        showViewList.add(view)
                    }
                }
                // withContext returns only after its child launch has finished, so this list is
                // fully filled by then.
                showViewList
            }

            //3.把view添加到容器中
            launch(Dispatchers.Main.immediate) {
                val flexBoxLayout: FlexboxLayout = findViewById(R.id.flexLayout)
                val beanList = FlexBoxChildItemBean(1f, vList, 0)

                // The container is rebuilt only when the list is empty, when the child count
                // differs, or when the first view sits in another parent. An empty list clears the
                // container.
                if (beanList.viewList.isEmpty() ||
                    //视图数量发生改变
                    beanList.viewList.size != flexBoxLayout.childCount ||
                    //第一个元素对应的父布局发生改变
                    beanList.viewList[0].parent != flexBoxLayout
                ) {
                    val dividerDW = flexBoxLayout.dividerDrawableHorizontal?.intrinsicHeight ?: 0
                    val totalDividerW = dividerDW * (beanList.columnNum - 1)
                    val totalSpaceWidth = (beanList.columnNum - 1) * dp2px(
                        flexBoxLayout.context,
                        beanList.space
                    )
                    // Each child gets the same fixed width: the screen width, minus the spacing
                    // between columns and the parent padding, divided by columnNum.
                    val maxWidth = getScreenWidth(flexBoxLayout.context) -
                            totalSpaceWidth -
                            getParentPadding(flexBoxLayout)
                    val childMaxAndMinWidth = (maxWidth / beanList.columnNum).toInt()

                    // Old children are dropped first, so the container ends up holding exactly the
                    // visible views in node order.
                    flexBoxLayout.removeAllViews()

                    beanList.viewList.forEach {
                        if (it.visibility == View.VISIBLE) {
                            val flexParams =
                                FlexboxLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                            flexParams.minWidth = childMaxAndMinWidth
                            flexParams.maxWidth = childMaxAndMinWidth
                            // Setting minWidth equal to maxWidth pins the width. The view is then
                            // detached from any earlier parent, because addView throws for a view
                            // that already has one.
                            it.layoutParams = flexParams
                            (it.parent as? ViewGroup)?.removeView(it)
                            flexBoxLayout.addView(it)
                        }
                    }

                }
            }
        }


    }
}
