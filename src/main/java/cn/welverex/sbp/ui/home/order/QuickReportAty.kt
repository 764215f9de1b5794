/*
 * Shows the applications available for a quick report as a grid, and files a patrol or inspect
 * report once the user completes a create-order form for one of them. Other screens open it
 * through the companion launchers, which store the order type, task id and point or device id as
 * intent extras. Those extras are read lazily. loadData observes the application list and hands it
 * to showData, which reuses pooled item views and lays them out in a FlexboxLayout. Tapping an
 * item opens the create-order screen. A successful result returns to onActivityResult, which calls
 * submit, and submit calls fetch to choose the patrol or inspect request.
 */
package cn.welverex.sbp.ui.home.order

import android.app.Activity
import android.content.Intent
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
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.common.widget.MultipleStatusLayout
import cn.welverex.lzm.connector.util.FlexBoxChildItemBean
import cn.welverex.lzm.connector.util.getParentPadding
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.HomeApplication
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.service.vm.inspectReportOrderAwait
import cn.welverex.sbp.service.vm.patrolReportOrderAwait
import cn.welverex.sbp.ui.widget.SbpHomeItemView
import cn.welverex.sbp.utils.initSbpLayout
import cn.welverex.sbp.utils.result
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.flexbox.FlexboxLayout
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import java.util.ArrayList
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * desc   : 快捷上报
 */
@Route(path = "/sbp/QuickReportAty")
class QuickReportAty : MultipleStatusBaseAty() {

    /**
     * These keys are shared by the launchers and the lazy intent readers, so the two sides must
     * use the same strings. QUICK_CODE is the request code under which callers receive this
     * screen's result.
     */
    companion object {
        private const val POINT_ID_KEY = "point_id_key"
        private const val DEVICE_ID_KEY = "device_id_key"

        /**任务类型报修*/
        const val QUICK_CODE = 16

        /**
         * Opens the screen for a patrol task. The type string "sbp_patrol" makes fetch send a
         * patrol report that carries pointId.
         */
        fun lunchFromPatrol(
            activity: Activity,
            taskId: Int,
            pointId: Int
        ) {
            ARouterUtil.getARouter().build("/sbp/QuickReportAty")
                .withString("sbp_order_type_key", "sbp_patrol")
                .withInt("task_id_key", taskId)
                .withInt(POINT_ID_KEY, pointId)
                .navigation(activity, QUICK_CODE)
        }

        /**
         * Inspect variant: the type "sbp_inspect" sends fetch down the inspect branch, which uses
         * deviceId instead of a point id.
         */
        fun lunchFromInspect(
            activity: Activity,
            taskId: Int,
            deviceId: Int
        ) {
            ARouterUtil.getARouter().build("/sbp/QuickReportAty")
                .withString("sbp_order_type_key", "sbp_inspect")
                .withInt("task_id_key", taskId)
                .withInt(DEVICE_ID_KEY, deviceId)
                .navigation(activity, QUICK_CODE)
        }

        /**
         * 新建请求码
         */
        private const val CREATE_REQUEST_CODE = 1
    }

    private val sbpVm: SbpVm by lazy { Config.createSbpVm(this) }
    /**
     * This dialog cannot be dismissed by the user. submit shows it before the request starts and
     * closes it when fetch returns.
     */
    private val loadDialog by lazy {
        LoadingDialog(this, "提交数据中").apply {
            setCancel(false)
        }
    }
    /**
     * If the extra is absent, the type defaults to "sbp_patrol". fetch treats every value other
     * than "sbp_inspect" as a patrol order.
     */
    private val orderType: String by lazy {
        this.intent?.getStringExtra("sbp_order_type_key")
            ?: "sbp_patrol"
    }
    /**
     * A missing task, point or device id is read as 0 and passed to the report call as 0.
     */
    private val orderTaskId: Int by lazy {
        this.intent?.getIntExtra("task_id_key", 0) ?: 0
    }
    private val pointId: Int by lazy { this.intent?.getIntExtra(POINT_ID_KEY, 0) ?: 0 }
    // Named apart from Context.getDeviceId(), which newer platforms declare.
    @get:JvmName("deviceIdExtra")
    private val deviceId: Int by lazy { this.intent?.getIntExtra(DEVICE_ID_KEY, 0) ?: 0 }

    /**
     * Each new showData or submit call cancels the previous job. onDestroy cancels both because
     * GlobalScope jobs are not tied to the activity lifecycle.
     */
    private var showJob: Job? = null
    private var submitJob: Job? = null

    /**
     * These item views are reused across showData calls. The pool only grows; surplus views are
     * hidden rather than removed.
     */
    internal val appItemViewList = mutableListOf<SbpHomeItemView>()

    override fun customStatusLayout(rootView: MultipleStatusLayout) {
        rootView.initSbpLayout()
    }

    override fun getLayoutRes(): Int {
        return R.layout.sbp_activity_quick_report
    }

    override fun onDestroy() {
        super.onDestroy()
        showJob?.cancel()
        submitJob?.cancel()
    }

    override fun loadData() {
        // Any pending submission is cancelled before the list reloads.
        submitJob?.cancel()
        // Null data shows the error state and an empty list shows the empty state. Any state other
        // than Success or Failure, such as loading, leaves the layout unchanged.
        sbpVm.applicationsForPatrol().observe(this, Observer { resource ->
            when (resource.state) {
                ResourceState.Success -> {
                    val data = resource.data
                    if (data == null) rootView.showError()
                    else if (data.isEmpty()) rootView.showEmpty()
                    else {
                        rootView.showContent()
                        showData(data)
                    }
                }
                ResourceState.Failure -> rootView.showError()
                else -> {
                }
            }
        })
    }

    override fun initView() {

        /*标题栏*/
        findViewById<QMUITopBarLayout>(R.id.titleBar).run {
            // The title is capped at half the screen width, kept to one line and ellipsized at the
            // end.
            val tvTitle = TextView(this@QuickReportAty).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                text = getString(R.string.sbp_quick_report)
                visibility = View.VISIBLE
                maxWidth = getScreenWidth(context) / 2
                ellipsize = TextUtils.TruncateAt.END
                maxLines = 1
                setTextColor(ContextCompat.getColor(context, R.color.c11))
            }
            setCenterView(tvTitle)

            // A 40dp square button with 10dp padding on each side. Tapping it finishes the screen
            // without setting a result.
            val backButton = QMUIAlphaImageButton(this@QuickReportAty).apply {
                layoutParams =
                    RelativeLayout.LayoutParams(dp2px(context, 40), dp2px(context, 40)).apply {
                        addRule(RelativeLayout.CENTER_VERTICAL)
                    }
                scaleType = ImageView.ScaleType.FIT_XY
                setImageResource(R.mipmap.navigation_back_white)
                setOnClickListener {
                    finish()
                }
                val padding = dp2px(context, 10)
                setPadding(padding, padding, padding, padding)
            }
            addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

            /*右侧设置功能*/
            val rightView = QMUIAlphaTextView(this@QuickReportAty).apply {
                setTextColor(ContextCompat.getColor(context, R.color.c11))
                text = ""
                visibility = View.GONE
                setPadding(QMUIDisplayHelper.dp2px(context, 20), 0, QMUIDisplayHelper.dp2px(context, 15), 0)
                gravity = Gravity.CENTER_VERTICAL
                setOnClickListener {
                }
            }
            addRightView(
                rightView,
                cn.welverex.lzm.common.R.id.top_bar_right_text,
                RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                )
                    .apply {
                        addRule(RelativeLayout.CENTER_VERTICAL)
                    }
            )

            /*背景*/
            try {
                setBackgroundColor(ContextCompat.getColor(this@QuickReportAty, R.color.c1))
                QMUIStatusBarHelper.translucent(
                    this@QuickReportAty,
                    ContextCompat.getColor(this@QuickReportAty, R.color.c1)
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            QMUIStatusBarHelper.setStatusBarDarkMode(this@QuickReportAty)

            QMUITopBarWrapper(backButton, tvTitle, rightView, this)
        }
    }

    /**
     * The pool is grown off the main thread, views are bound on the main thread, and the flex
     * container is filled only when its children differ from the views to show.
     */
    private fun showData(appList: List<HomeApplication>) {
        showJob?.cancel()
        showJob = GlobalScope.launch {

            val viewList = appItemViewList
            // withContext does not return until its child launch below completes, so viewList2Show
            // is fully filled by the time it reaches the display step.
            val viewList2Show = withContext(Dispatchers.Default) {

                val viewList2Show = mutableListOf<View>()

                if (appList.isEmpty()) {
                    return@withContext viewList2Show
                }

                // Example: 6 applications and 4 pooled views give beyondNum 2, so 2 new views are
                // created. 3 applications and 5 views give -2, which triggers the hiding step
                // below.
                val beyondNum = appList.size - viewList.size
                if (beyondNum > 0) {
                    for (i in 0 until beyondNum) {
                        viewList.add(
                            SbpHomeItemView(this@QuickReportAty).apply {
                                setPadding(0, dp2px(context, 10), 0, 0)
                                // The view's tag holds the bound HomeApplication. The click opens
                                // the create-order screen with CREATE_REQUEST_CODE, so its result
                                // returns to onActivityResult. If the tag is not a
                                // HomeApplication, the click does nothing.
                                setOnClickListener { v ->
                                    (v.tag as? HomeApplication)?.apply {
                                        SbpCreateOrderAty.lunch(
                                            this@QuickReportAty,
                                            applicationName,
                                            formTemplateKey.toString(),
                                            applicationId.toString(),
                                            applicationKey,
                                            false,
                                            null,
                                            orderTaskId,
                                            pointId,
                                            CREATE_REQUEST_CODE
                                        )
                                    }
                                }
                            }
                        )
                    }
                }

                /**更新view数据*/
                launch(Dispatchers.Main.immediate) {
                    // The surplus views are hidden from the end of the pool. With 5 views and
                    // beyondNum -2, indices 4 and 3 become GONE.
                    if (beyondNum < 0) {
                        for (i in 0 until abs(beyondNum)) {
                            viewList.getOrNull(viewList.size - 1 - i)?.visibility = View.GONE
                        }
                    }
                    // The first appList.size views receive their data and tag and are made
                    // visible. Only these views are collected for display, in list order.
                    for (i in appList.indices) {
                        viewList[i].apply {
                            tag = appList[i]
                            (this as SbpHomeItemView).bind(appList[i].applicationName,appList[i].iconUrl)
                            visibility = View.VISIBLE
                            viewList2Show.add(this)
                        }
                    }
                }

                return@withContext viewList2Show
            }

            /*显示*/
            launch(Dispatchers.Main.immediate) {
                // The flex container is rebuilt only when the list is empty, the child count
                // differs, or the first view is not already a child. An unchanged layout is left
                // alone.
                findViewById<FlexboxLayout>(R.id.flApp).run {
                    val childBean = FlexBoxChildItemBean(4f, viewList2Show, 0)
                    if (
                        childBean.viewList.isEmpty()
                        || childBean.viewList.size != childCount
                        || childBean.viewList[0].parent != this
                    ) {
                        val vertical = dividerDrawableHorizontal?.intrinsicHeight ?: 0
                        val vertical2Sum = (childBean.columnNum - 1) * vertical


                        // Width per cell is (screen width - (columnNum - 1) * space in px - parent
                        // padding) / columnNum. For example, columnNum 4, space 0, a 1080 px
                        // screen and 40 px of padding give 260 px, used as both min and max width.
                        val childWidth = (getScreenWidth(context) -
                                (childBean.columnNum - 1) * dp2px(context, childBean.space) -
                                getParentPadding(this)) /
                                childBean.columnNum

                        removeAllViews()
                        childBean.viewList.forEach { child ->
                            if (child.visibility == View.VISIBLE) {

                                val lp: FlexboxLayout.LayoutParams =
                                    FlexboxLayout.LayoutParams(
                                        FlexboxLayout.LayoutParams.MATCH_PARENT,
                                        FlexboxLayout.LayoutParams.WRAP_CONTENT
                                    ).apply {
                                        maxWidth = childWidth.toInt()
                                        minWidth = childWidth.toInt()
                                    }
                                child.layoutParams = lp
                                (child.parent as? ViewGroup)?.removeView(child)

                                addView(child)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun submit(appName: String, appKey: String, formRecordId: Int) {

        submitJob?.cancel()
        loadDialog.show()
        // If the first element of fetch's pair is false, nothing is shown. Otherwise the second
        // element decides between an 800 ms success tip and an error toast.
        submitJob = GlobalScope.launch(Dispatchers.Main.immediate) {
            fetch(appName, appKey, formRecordId).let {

                loadDialog.close()

                if (it.first) {
                    if (it.second.result()) {
                        this@QuickReportAty.apply {
                            TipManager.showQMUIDialog(
                                this,
                                "提交成功",
                                QMUITipDialog.Builder.ICON_TYPE_SUCCESS,
                                true,
                                800
                            )
                                .setOnDismissListener {
                                    if (!this.isFinishing) {
                                    }
                                }
                        }
                    } else {
                        this@QuickReportAty.toast("数据出错，请稍后重试")
                    }
                }
            }
        }
    }

    /**
     * Runs on the main thread and returns the pair produced by the inspect or patrol report call,
     * depending on orderType.
     */
    private suspend fun fetch(
        appName: String,
        appKey: String,
        formRecordId: Int
    ): Pair<Boolean, Map<String, Boolean>?> =
        withContext(Dispatchers.Main.immediate) {
            val aty = this@QuickReportAty
            // An empty id list is sent, and 0 is passed for the argument after the point or device
            // id.
            val dataId = ArrayList<Int>() //快捷上报 无data
            when (orderType) {
                "sbp_inspect" -> {
                    sbpVm.inspectReportOrderAwait(
                        aty, appKey, appName, formRecordId, orderTaskId, deviceId, 0, dataId
                    )
                }
                else -> {
                    sbpVm.patrolReportOrderAwait(
                        aty, appKey, appName, formRecordId, orderTaskId, pointId, 0, dataId
                    )

                }
            }
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK from the create-order request triggers submit. Missing extras are
        // passed as an empty string or 0.
        if (RESULT_OK == resultCode && CREATE_REQUEST_CODE == requestCode) {
            submit(
                data?.getStringExtra("app_name_key") ?: "",
                data?.getStringExtra("app_key") ?: "",
                data?.getIntExtra("form_record_id_Key", 0) ?: 0
            )
        }
    }
}
