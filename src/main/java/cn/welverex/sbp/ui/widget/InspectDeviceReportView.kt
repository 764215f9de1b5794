/*
 * Fills a lazily inflated report section with one InspectDeviceReportItemView per entry of a
 * bean's jsonArray, and reuses a pool of item views across binds. bind sets the title count and
 * hides the section when the list is empty. Otherwise it shows the section, cancels any earlier
 * job and launches a new one. That job grows the pool and binds the views on the main thread, then
 * hands the visible views to the flex layout. show does nothing until the stub has been inflated,
 * which happens on the first read of tvTitle or flexLayout.
 */
package cn.welverex.sbp.ui.widget

import android.content.Context
import android.view.View
import android.view.ViewStub
import android.widget.TextView

import cn.welverex.lzm.connector.util.FlexBoxChildItemBean
import cn.welverex.lzm.connector.util.addChildItemView
import cn.welverex.lzm.web.R
import cn.welverex.sbp.bean.home.inspect.InspectDeviceDetailsBean

import com.google.android.flexbox.FlexboxLayout

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.math.abs

class InspectDeviceReportView(private val context: Context,
                              viewStub: ViewStub) {
    /**
     * Inflation waits until view.value is first read, and isInitialized lets show tell whether
     * that has happened yet.
     */
    private val view = lazy { viewStub.inflate() }
    private var showJob: Job? = null
    private val tvTitle by lazy { view.value?.findViewById<TextView>(R.id.tvTitle) }
    private val flexLayout by lazy { view.value?.findViewById<FlexboxLayout>(R.id.flexLayout) }
    /**
     * Pool of item views kept across binds; it only grows, and entries beyond the current list
     * size are hidden rather than removed.
     */
    private val viewList = mutableListOf<InspectDeviceReportItemView>()

    /**
     * Cancels the running bind job, if any; bind calls this so an older job is cancelled before a
     * new one is started.
     */
    fun destroy() {
        showJob?.cancel()
    }

    fun show(b: Boolean) {
        // Only toggle an already inflated stub, never inflate it here
        if (!view.isInitialized()) {
            return
        }
        view.value?.visibility = if (b) View.VISIBLE else View.GONE
    }

    fun bind(bean: InspectDeviceDetailsBean) = bean.also {
        b ->
        val list = b.jsonArray
        // Reading tvTitle inflates the stub, so the show calls below always find it initialized; a
        // null list counts as 0.
        tvTitle?.text = "报障工单 (${list?.size ?: 0})"
        if (list.isNullOrEmpty()) {
            show(false)
        } else {
            show(true)
            destroy()
            showJob = GlobalScope.launch{
                // withContext returns only after the child launch inside it has finished, so
                // children is fully filled when it is returned.
                val viewList = withContext(Dispatchers.Default) {
                    val children = mutableListOf<View>()
                    if (list.isNullOrEmpty()) {
                        return@withContext children
                    }
                    // A positive value means more views must be created; a negative one means that
                    // many trailing pooled views get hidden. Example: 5 pooled with 3 items gives
                    // -2, so the last two are hidden.
                    // The pool grows on the main thread, so two binds never fill it at once.
                    val space = withContext(Dispatchers.Main.immediate) {
                        val s = list.size - viewList.size
                        if (s > 0) {
                            for (i in 0 until s) {
                                viewList.add(
                                        InspectDeviceReportItemView(context)
                                )
                            }
                        }
                        s
                    }
                    // By now the pool holds at least list.size entries, so viewList[i] is in range
                    // for every item.
                    launch (Dispatchers.Main.immediate) {
                        if (space < 0) {
                            for (i in 0 until abs(space)) {
                                viewList.getOrNull(viewList.size - 1 - i)?.visibility = View.GONE
                            }
                        }
                        for (i in 0 until list.size) {
                            viewList[i].also { view ->
                                view.bind(list[i], i)
                                view.visibility = View.VISIBLE
                                children.add(view)
                            }
                        }
                    }
                    children
                }
                // Here viewList is the list of bound children returned above, not the pool field.
                launch (Dispatchers.Main.immediate) {
                    flexLayout?.addChildItemView(FlexBoxChildItemBean(
                            1f,
                            viewList,
                            0))
                }

            }
        }
    }

}
