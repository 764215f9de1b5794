/*
 * Shows a total-time line and a list of trace items in a flex container, each item an
 * OrderTraceItemView kept in a reusable pool. Each call to bind cancels the previous run, sets the
 * time text at once and starts a coroutine. That coroutine grows the pool on a background thread,
 * then binds the items and hides surplus ones on the main thread, both while holding the pool's
 * lock. A last main-thread step puts the visible views into the flex container at a fixed width.
 */
package cn.welverex.sbp.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.connector.util.FlexBoxChildItemBean
import cn.welverex.lzm.connector.util.getParentPadding
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.order.TicketTracesBean
import cn.welverex.sbp.utils.covertResidueTime
import com.google.android.flexbox.FlexboxLayout
import kotlinx.android.synthetic.main.sbp_layout_order_trace.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 *  订单跟踪
 */
class OrderTraceView constructor(context: Context, attr: AttributeSet? = null) : LinearLayout(context, attr){

    /**
     * Holds the coroutine started by the latest bind so the next bind can cancel it.
     */
    private var showJob: Job? = null

    /**
     * Pool of item views reused across binds; it grows when more traces arrive but never shrinks,
     * and every access is guarded by synchronized on it.
     */
    private val viewList = ArrayList<OrderTraceItemView>()

    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        orientation = VERTICAL
        // Adds 10dp of space above and 110dp below the content.
        setPadding(0, context.dp2px(10), 0, context.dp2px(110))
        LayoutInflater.from(context).inflate(R.layout.sbp_layout_order_trace, this, true)
    }

    fun setContentBgColor(colorRes: Int) {
        try {
            // Any exception here is printed and ignored.
            flexLayout.setBackgroundResource(colorRes)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun bind(bean: TicketTracesBean?) {
        showJob?.cancel()
        val timeConsume = bean?.timeConsume
        // A missing or zero total time hides the line instead of showing zero.
        if (null == timeConsume || timeConsume == 0L) {
            tvComplete.visibility = View.GONE
        } else {
            tvComplete.visibility = View.VISIBLE
            // The value is multiplied by 1000 before formatting, so 90 is passed as 90000.
            tvComplete.text = "工单总耗时 ${ (timeConsume * 1000).covertResidueTime(false) }"
        }
        val trackList = bean?.trackList ?: emptyList()
        showJob = GlobalScope.launch {
            val visibleViewList = withContext(Dispatchers.Default) {
                val result = arrayListOf<View>()
                if (trackList.isEmpty()) {
                    return@withContext result
                }
                val createViewCount = synchronized(viewList) {
                    // Example: 5 traces with 3 pooled views gives 2, so two views are created; 2
                    // traces with 5 pooled gives -3 and none are created.
                    val count = trackList.size - viewList.size
                    if (count > 0) {
                        for (index in 0 until count) {
                            viewList.add(OrderTraceItemView(context))
                        }
                    }
                    count
                }
                launch(Dispatchers.Main.immediate) { synchronized(viewList) {
                    // A negative count hides the last views of the pool; with -3 and 5 views,
                    // indices 4, 3 and 2 become GONE.
                    if (createViewCount < 0) {
                        for (index in 0 until Math.abs(createViewCount)) {
                            val destroyIndex = viewList.size - 1 - index
                            if (destroyIndex >= 0) {
                                viewList[destroyIndex].visibility = View.GONE
                            }
                        }
                    }

                    for (index in trackList.indices) {
                        val view = viewList[index]
                        val item = trackList[index]
                        // The flags mark the first and last trace so the item can draw its ends
                        // differently.
                        view.bind(item, index == 0, index == trackList.lastIndex)
                        view.visibility = View.VISIBLE
                        result.add(view)
                    }
                } }
                // withContext waits for its child launch, so the result is fully populated when it
                // returns.
                result
            }

            launch(Dispatchers.Main.immediate) {
                val bean = FlexBoxChildItemBean(1f, visibleViewList, 0)
                flexLayout.let {
                    // The container is rebuilt only when the list is empty, its size differs from
                    // the child count, or the first view is not yet a child; otherwise the
                    // existing children are kept.
                    if (bean.viewList.isEmpty()
                            || bean.viewList.size != it.childCount
                            || bean.viewList[0].parent != it) {
                        val dividerHeight = it.dividerDrawableHorizontal?.intrinsicHeight ?: 0
                        val totalDividerHeight = (bean.columnNum - 1) * dividerHeight
                        // Width is (screen width − (columns−1)·space − parent padding) / columns;
                        // for example, 2 columns, a space of 20px and 40px padding on a 1080px
                        // screen give (1080−20−40)/2 = 510.
                        val itemWidth = (( it.context.getScreenWidth().toFloat()
                                - (bean.columnNum - 1).toFloat() * it.context.dp2px(bean.space).toFloat()
                                - getParentPadding(it)) / bean.columnNum).toInt()
                        it.removeAllViews()
                        for (item in bean.viewList) {
                            if (item.visibility != View.VISIBLE) {
                                continue
                            }
                            item.layoutParams = FlexboxLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                                .apply {
                                    // Setting equal minimum and maximum widths fixes every item at
                                    // the computed width.
                                    maxWidth = itemWidth
                                    minWidth = itemWidth
                                }
                            (item.parent as? ViewGroup)?.removeView(item)
                            it.addView(item)
                        }
                    }
                }
            }
        }
    }
}
