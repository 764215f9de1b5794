/*
 * A vertical LinearLayout that inflates the order process layout and shows one
 * OrderProcessItemView per task of an ApplicationProcessBean inside a FlexboxLayout. bind stores
 * the bean and app id, resets the default and custom check icons and the audit user list, then
 * wires the click handlers and starts the first render. Item views are pooled in viewList: they
 * are added on the main thread when there are more tasks than views, and surplus ones are hidden.
 * showJob holds the latest GlobalScope job, and it is cancelled before each new launch from bind,
 * the default check click or setSettingUser.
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
import cn.welverex.lzm.common.util.toDrawable
import cn.welverex.lzm.connector.util.FlexBoxChildItemBean
import cn.welverex.lzm.connector.util.getParentPadding
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.order.ApplicationProcessBean
import cn.welverex.sbp.bean.home.order.TicketHandlerUserEntity
import cn.welverex.sbp.bean.home.order.replaceContact

import com.google.android.flexbox.FlexboxLayout
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OrderProcessView(context: Context, attr: AttributeSet? = null) : LinearLayout(context, attr) {
    internal var applicationProcessBean: ApplicationProcessBean? = null

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.sbp_layout_order_process, this, true)

    }

    /**
     * Returns checkFlag and changes nothing; the flag is true right after bind and after a tap on
     * the default check.
     */
    fun setCheckFlag() = checkFlag


    /**
     * Latest render job; cancelled before each replacement, so an older render does not keep
     * running alongside a newer one.
     */
    internal var showJob: Job? = null

    /**
     * Built on first access and then reused for every icon swap of this view.
     */
    internal val checkDrawable by lazy {  OrderProcessViewCheckDrawable(context)() }
    internal val unCheckDrawable by lazy { R.mipmap.lzm_icon_qj_fxk_mr.toDrawable(context) }


    /**
     * Pool of item views, in task order; the shown code only appends to it and hides extras with
     * GONE.
     */
    internal val viewList = mutableListOf<OrderProcessItemView>()
    internal var checkFlag = true
    /**
     * Cleared on each bind, refilled from JSON by setSettingUser, and handed to every item view
     * when it is bound.
     */
    internal val userAuditList = mutableListOf<TicketHandlerUserEntity>()
    internal var appId = ""

    fun bind(app: ApplicationProcessBean?, appId: String) {
        this.applicationProcessBean = app
        this.appId = appId
        findViewById<QMUIAlphaImageButton>(R.id.ivDefaultCheck).setImageDrawable(checkDrawable)
        findViewById<QMUIAlphaImageButton>(R.id.ivCustomCheck).setImageDrawable(unCheckDrawable)
        // Every bind starts back on the default selection, whatever was chosen before.
        checkFlag = true
        userAuditList.clear()
        findViewById<QMUIAlphaImageButton>(R.id.ivDefaultCheck).setOnClickListener {
            checkFlag = true
            findViewById<QMUIAlphaImageButton>(R.id.ivDefaultCheck).setImageDrawable(checkDrawable)
            findViewById<QMUIAlphaImageButton>(R.id.ivCustomCheck).setImageDrawable(unCheckDrawable)
            showJob?.cancel()
            showJob = GlobalScope.launch {
                val fdd = app?.apTasks ?: emptyList()
                val visibleList = withContext(Dispatchers.Default) {
                    val visibleViewList = mutableListOf<View>()
                    if (fdd.isEmpty()) {
                        return@withContext visibleViewList
                    }
                    // Item views are reused; create more only when there are more tasks than views
                    val diff = withContext(Dispatchers.Main.immediate) {
                        // With 5 tasks and 3 pooled views, d = 2 and two views are added; with 2
                        // tasks and 5 views, d = -3 and none are added.
                        val d = fdd.size - viewList.size
                        if (d > 0) {
                            repeat(d) { viewList.add(OrderProcessItemView(context)) }
                        }
                        d
                    }
                    // This child of the withContext scope must finish before withContext returns,
                    // so visibleViewList is filled by the time it is returned.
                    launch(Dispatchers.Main.immediate) {
                        if (diff < 0) {
                            // Hides the last |diff| views; with 5 views and 2 tasks, indices 4, 3
                            // and 2 become GONE.
                            repeat(Math.abs(diff)) { i ->
                                val index = viewList.size - 1 - i
                                if (index >= 0) {
                                    viewList[index].visibility = GONE
                                }

                            }
                        }
                        fdd.forEachIndexed { index, flowFData ->
                            val view = viewList[index]
                            // The third argument is true only for the final task.
                            view.bind(flowFData, index, index == fdd.size - 1, checkFlag, userAuditList, appId)
                            view.visibility = VISIBLE
                            visibleViewList.add(view)
                        }
                    }
                    return@withContext visibleViewList
                }

                launch(Dispatchers.Main.immediate) {
                    val flexBoxChildItemBean = FlexBoxChildItemBean(1F, visibleList, 0)
                    val flexbox = findViewById<FlexboxLayout>(R.id.flexLayout)
                    // Skips rebuilding when the flexbox already holds exactly these views, judged
                    // by the count and the parent of the first view.
                    if (!(flexBoxChildItemBean.viewList.isNotEmpty() && flexBoxChildItemBean.viewList.size == flexbox.childCount && flexBoxChildItemBean.viewList[0].parent == flexbox)) {
                        val dividerHeight = (flexbox.dividerDrawableHorizontal?.intrinsicHeight ?: 0) * (flexBoxChildItemBean.columnNum - 1)
                        val dividerWidth = dp2px(flexbox.context, flexBoxChildItemBean.space) * (flexBoxChildItemBean.columnNum - 1)
                        val parentPadding = getParentPadding(flexbox)
                        // Each column gets an equal share of the screen width after dividers and
                        // padding; for example, 2 columns, 1080 px, 20 px of divider and 40 px of
                        // padding give (1080 - 20 - 40) / 2 = 510.
                        val width = ((flexbox.context.getScreenWidth() - dividerWidth - parentPadding) / flexBoxChildItemBean.columnNum).toInt()
                        flexbox.removeAllViews()
                        flexBoxChildItemBean.viewList.forEach { subView ->
                            if (subView.visibility == View.VISIBLE) {
                                val params = FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                                params.maxWidth = width
                                params.minWidth = width
                                subView.layoutParams = params
                                (subView.parent as? ViewGroup)?.removeView(subView)
                                flexbox.addView(subView)
                            }
                        }
                    }
                }
            }
        }


        // These listeners get this view, the bean and the app id, so their handlers can change the
        // view's shared state.
        findViewById<LinearLayout>(R.id.llDefaultView).setOnClickListener( CheckClickListener(this, app, appId))
        findViewById<QMUIAlphaImageButton>(R.id.ivCustomCheck).setOnClickListener(BindClickListener3(this, app, appId))
        findViewById<LinearLayout>(R.id.llCustomView).setOnClickListener(BindClickListener4(this, app, appId))


        showJob?.cancel()
        // Initial render for this bind, run by OrderProcessViewBind5 inside the new coroutine.
        showJob = GlobalScope.launch {
            OrderProcessViewBind5(this@OrderProcessView, app, appId)(this)
        }
    }

    fun setSettingUser(json: String) {
        // Replaces the audit users from JSON before the items are refreshed with them.
        userAuditList.replaceContact(json)
        showJob?.cancel()
        showJob = GlobalScope.launch {
            updateSettingUser(this@OrderProcessView)
        }
    }

}
