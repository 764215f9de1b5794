/*
 * Shows the details of one inspected device. It reads the task, device and group ids from the
 * launching intent, asks the view model for the detail record, and switches the status layout to
 * error or content. On success, showData reuses a growing pool of info item views, fills one for
 * each form entry, lays them out in the FlexboxLayout, and then binds the inspection info and
 * report views. Each showData call cancels the previous coroutine, and onDestroy cancels it too.
 * The companion's lunch puts the ids under the same keys the lazy fields read.
 */
package cn.welverex.sbp.ui.home.inspect.detail

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.MultipleStatusBaseAty
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.addStatusBarTopPadding
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.connector.util.FlexBoxChildItemBean
import cn.welverex.lzm.connector.util.getParentPadding
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.inspect.InspectDeviceDetailsBean
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.ui.widget.InspectDeviceInfoItemView
import cn.welverex.sbp.ui.widget.InspectDeviceReportView
import cn.welverex.sbp.ui.widget.InspectInfoItemView

import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.flexbox.FlexboxLayout
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.math.abs

/**
 * 巡检设备详情
 */
@Route(path = "/sbp/InspectDeviceDetailAty")
class InspectDeviceDetailAty : MultipleStatusBaseAty() {

    /**
     * Holds the coroutine of the latest showData call, so a newer result or onDestroy can cancel
     * it before it touches the views.
     */
    private var showJob: Job? = null

    private val sbpVm by lazy { Config.createSbpVm(this) }

    /**
     * A missing extra gives an empty task id here, and 0 for the device and group ids below; these
     * values go to the request unchanged.
     */
    private val taskId by lazy { intent?.getStringExtra("task_id_key") ?: "" }
    // Named apart from Context.getDeviceId(), which newer platforms declare.
    @get:JvmName("deviceIdExtra")
    private val deviceId by lazy { intent?.getIntExtra("device_id_key", 0) ?: 0 }
    private val groupId by lazy { intent?.getIntExtra("group_id_key", 0) ?: 0 }

    /**
     * Both widgets are lazy, so their findViewById runs on first use: in showData's main-thread
     * block, or in onDestroy for the report view.
     */
    private val inspectInfoView by lazy { InspectInfoItemView(findViewById(R.id.vsInspectInfo)) }
    private val inspectDeviceReportView by lazy { InspectDeviceReportView(this, findViewById(R.id.vsReport)) }

    /**
     * Pool of item views shared across showData calls. It only grows; surplus views are hidden
     * rather than removed, so later results reuse them.
     */
    private val infoItemViewList = mutableListOf<InspectDeviceInfoItemView>()

    //标题栏
    override fun initView() {
        // Builds the top bar in code: a bold, centered title, a back button that finishes the
        // activity, and a hidden, empty right text view.
        val titleBar = findViewById<QMUITopBarLayout>(R.id.titleBar)

        val centerTextView = TextView(this)
        centerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        centerTextView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        centerTextView.text = getString(R.string.sbp_device_device)
        centerTextView.visibility = View.VISIBLE
        // Capping the title at half the screen width, with one line and an end ellipsis, keeps a
        // long title from crowding the side views.
        centerTextView.maxWidth = getScreenWidth(this) / 2
        centerTextView.ellipsize = TextUtils.TruncateAt.END
        centerTextView.maxLines = 1
        centerTextView.setTextColor(ContextCompat.getColor(this, R.color.c11))
        titleBar.setCenterView(centerTextView)

        val leftBackImageButton = QMUIAlphaImageButton(this)
        val leftParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL)
        leftBackImageButton.layoutParams = leftParams
        leftBackImageButton.scaleType = ImageView.ScaleType.FIT_XY
        leftBackImageButton.setImageResource(R.mipmap.navigation_back_white)
        leftBackImageButton.setOnClickListener { finish() }
        val padding = dp2px(this, 10)
        leftBackImageButton.setPadding(padding, padding, padding, padding)
        titleBar.addLeftView(leftBackImageButton, cn.welverex.lzm.common.R.id.left_back_icon)

        val rightTextView = QMUIAlphaTextView(this)
        rightTextView.setTextColor(ContextCompat.getColor(this, R.color.c11))
        rightTextView.text = ""
        rightTextView.visibility = View.GONE
        rightTextView.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightTextView.gravity = Gravity.CENTER_VERTICAL
        rightTextView.setOnClickListener { }
        titleBar.addRightView(rightTextView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // Any exception from the color lookup or the colored translucent call is only printed, so
        // the padding and status bar calls below still run.
        try {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c1))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c1))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        titleBar.addStatusBarTopPadding()
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarDarkMode(this)

        QMUITopBarWrapper(leftBackImageButton, centerTextView, rightTextView, titleBar)
    }

    override fun getLayoutRes() = R.layout.sbp_activity_inspect_device_detail

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops a pending showData coroutine. GlobalScope does not cancel it with
        // the activity.
        showJob?.cancel()
        inspectDeviceReportView.destroy()
    }

    override fun loadData() {
        //检查详情
        sbpVm.inspectDeviceDetails(taskId, deviceId, groupId).observe(this, Observer {
            // A success with null data counts as an error. Loading and any other states are
            // ignored, so the current status view stays as it is.
            when (it.state) {
                ResourceState.Success -> {
                    val resData = it.data
                    if (resData == null) {
                        rootView.showError()
                    } else {
                        rootView.showContent()
                        showData(resData)
                    }
                }
                ResourceState.Failure -> rootView.showError()
                else -> {
                }
            }
        })
    }

    private fun showData(inspectInfoBean: InspectDeviceDetailsBean) = inspectInfoBean.apply {
        showJob?.cancel()
        // Runs in GlobalScope, so only the cancel calls on showJob stop it.
        showJob = GlobalScope.launch {
            val itemList = inspectInfoBean.formJsonVOList ?: emptyList()
            val deviceItemInfoViewList = infoItemViewList
            // The main-thread launch inside is a child of this withContext block, so withContext
            // returns only after it has filled viewList. An empty item list returns an empty
            // viewList at once.
            val viewList = withContext(Dispatchers.Default) {
                val viewList = mutableListOf<View>()
                if (itemList.isEmpty())
                    return@withContext viewList

                //补充需要的view
                val beyondNum = itemList.size - deviceItemInfoViewList.size
                // Example: 5 items and 3 pooled views give beyondNum 2, so two new views are
                // created and the pool reaches 5.
                if (beyondNum > 0) {
                    for (i in 0 until beyondNum) {
                        deviceItemInfoViewList.add(InspectDeviceInfoItemView(this@InspectDeviceDetailAty))
                    }
                }

                //需设置数据的视图
                launch(Dispatchers.Main.immediate) {
                    // Example: 2 items and 5 pooled views give beyondNum -3, so the views at
                    // indices 4, 3 and 2 are hidden.
                    if (beyondNum < 0) {
                        for (i in 0 until abs(beyondNum)) {
                            val tmpI = deviceItemInfoViewList.size - 1 - i
                            if (tmpI >= 0) {
                                (deviceItemInfoViewList[tmpI]).visibility = View.GONE
                            }
                        }
                    }

                    // Item i always binds to pool view i, which exists because of the growth step
                    // above. A null item passes a null title and value.
                    for (i in itemList.indices) {
                        val item = itemList[i]
                        val itemView = deviceItemInfoViewList[i]
                        itemView.setContent(item?.title, item?.value)
                        itemView.visibility = View.VISIBLE
                        viewList.add(itemView)
                    }
                }
                viewList
            }

            // Runs after the list is ready and does the layout and binding that must happen on the
            // main thread.
            launch(Dispatchers.Main.immediate) {
                //设备信息
                val childItemBean = FlexBoxChildItemBean(1.0f, viewList, 0)
                // The children are rebuilt when the list is empty, when its size differs from the
                // layout's child count, or when its first view is not already inside flDeviceInfo.
                // Otherwise the reused views stay in place.
                val flDeviceInfo = findViewById<FlexboxLayout>(R.id.flDeviceInfo)
                // 子视图未变化时不重新排布
                if (childItemBean.viewList.isEmpty() || childItemBean.viewList.size != flDeviceInfo.childCount
                        || childItemBean.viewList[0].parent != flDeviceInfo) {
                    val dividerHeight = flDeviceInfo.dividerDrawableHorizontal?.intrinsicHeight ?: 0
                    val dividerSpace = (childItemBean.columnNum - 1) * dividerHeight
                    val context = flDeviceInfo.context
                    // Width = (screen width - (columns - 1) * spacing in px - parent padding) /
                    // columns. Example: 1080 px screen, 2 columns, 10 dp spacing at density 3 (30
                    // px), 60 px padding gives (1080 - 30 - 60) / 2 = 495.
                    val itemWidth = ((getScreenWidth(context)
                            - (childItemBean.columnNum - 1) * dp2px(context, childItemBean.space)
                            - getParentPadding(flDeviceInfo)) / childItemBean.columnNum).toInt()
                    // Clears the layout so that pooled views hidden earlier do not stay attached.
                    flDeviceInfo.removeAllViews()
                    for (view in childItemBean.viewList) {
                        if (view.visibility != View.VISIBLE) {
                            continue
                        }
                        val params = FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        // Setting the minimum and maximum width to the same value pins each item
                        // to itemWidth.
                        params.maxWidth = itemWidth
                        params.minWidth = itemWidth
                        view.layoutParams = params
                        (view.parent as? ViewGroup)?.removeView(view)
                        // The view is detached from any previous parent first, because addView
                        // throws for a view that already has one.
                        flDeviceInfo.addView(view)
                    }
                }

                //巡检信息
                inspectInfoView.bind(inspectInfoBean)

                //巡检报告
                inspectDeviceReportView.bind(inspectInfoBean)
            }
        }
    }

    companion object {
        /**
         * These extra keys must match the ones the lazy taskId, deviceId and groupId fields read,
         * or the activity falls back to the empty and 0 defaults.
         */
        fun lunch(context: Context, taskId: String, deviceId: Int, groupId: Int) {
            ARouterUtil.getARouter().build("/sbp/InspectDeviceDetailAty")
                    .apply {
                        withString("task_id_key", taskId)
                        withInt("group_id_key", groupId)
                        withInt("device_id_key", deviceId)
                    }.navigation(context)
        }
    }
}
