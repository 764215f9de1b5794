/*
 * Shows a paged, filterable list of tickets. The list is fetched from SbpVm.ticketListAwait with
 * owner 100, ten rows per page. setup builds the top bar and registers the load and init callbacks
 * on statusLayout. The refresh and load-more gestures and filter changes all go through load,
 * which keeps the page number and the running coroutine job on statusLayout. The filter screen
 * opened from the top bar returns an application bean and a status bean. onActivityResult stores
 * them and reloads, and showFilter shows them in a summary bar.
 */
package cn.welverex.sbp.ui.home.send

import android.app.Activity
import android.content.Context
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
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.screenWidth
import cn.welverex.lzm.common.widget.SpacesItemDecoration
import cn.welverex.sbp.R
import cn.welverex.sbp.adapter.MyBaseAdapter
import cn.welverex.sbp.adapter.TicketAdapter
import cn.welverex.sbp.bean.home.ApplicationFilterBean
import cn.welverex.sbp.bean.home.StatusFilterBean
import cn.welverex.sbp.bean.home.TicketEntity
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.service.vm.ticketListAwait
import cn.welverex.sbp.ui.home.todo.ToDoFilterAty
import cn.welverex.sbp.utils.ListDataLoad
import cn.welverex.sbp.utils.destroy
import cn.welverex.sbp.utils.getJob
import cn.welverex.sbp.utils.setJob
import cn.welverex.sbp.utils.getPageNum
import cn.welverex.sbp.utils.setPageNum
import cn.welverex.sbp.utils.getRecyclerView
import cn.welverex.sbp.utils.sbpInit
import cn.welverex.sbp.utils.getSmartLayout

import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import kotlinx.android.synthetic.main.sbp_activity_send.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The route path is the same string that lunch in the companion navigates to, so both must change
 * together.
 */
@Route(path = "/sbp/SbpSendAty")
class SbpSendAty : BaseActivity() {

    private val sbpVm by lazy { ViewModelProviders.of(this).get(SbpVm::class.java) }
    /**
     * This single lazy instance is set on rvData and is also cast to MyBaseAdapter in load, so the
     * list that is shown and the list that is updated are the same.
     */
    private val adapter by lazy { TicketAdapter(this) }

    // 筛选参数
    private var appBean: ApplicationFilterBean? = null
    /**
     * A null bean means that filter is off. The matching query argument becomes null and
     * showFilter drops that part of the summary.
     */
    private var statusBean: StatusFilterBean? = null

    /**
     * showLoading is called last, after the empty-view, load and init callbacks are registered on
     * statusLayout.
     */
    override fun setup() {
        setContentView(R.layout.sbp_activity_send)

        /**********************************************     titleView        ************************************************/
        val leftBackBtn = QMUIAlphaImageButton(this).apply {
            val lp = RelativeLayout.LayoutParams(dp2px(40), dp2px(40)).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
            layoutParams = lp
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(R.mipmap.navigation_back_white)
            setOnClickListener { onBackPressed() }
            // 设置按钮内边距
            val padding = dp2px(10)
            // With 10dp padding on every side of the 40dp button, the image is drawn in a 20dp
            // square.
            setPadding(padding, padding, padding, padding)
        }
        val centerTitleView = TextView(this).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            text = getString(R.string.sbp_my_send)
            visibility = View.VISIBLE
            // A long title is cut to one line with an ellipsis once it reaches half the screen
            // width.
            maxWidth = screenWidth / 2
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
            setTextColor(ContextCompat.getColor(this@SbpSendAty, R.color.c11))
        }
        val rightTitleView = QMUIAlphaTextView(this).apply {
            setTextColor(ContextCompat.getColor(this@SbpSendAty, R.color.c11))
            text = ""
            // The right text view starts hidden and empty. It is handed to
            // QMUITopBarWrapper.replaceRightText2Image together with the filter icon and the click
            // action.
            visibility = View.GONE
            setPadding(QMUIDisplayHelper.dp2px(this@SbpSendAty, 20), 0,
                    QMUIDisplayHelper.dp2px(this@SbpSendAty, 15), 0)
            gravity = Gravity.CENTER_VERTICAL

            setOnClickListener {
            }
        }
        val rightLp = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT
        ).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
        }
        val titleView = findViewById<QMUITopBarLayout>(R.id.titleBar).apply {
            // 设置标题栏背景色并使状态栏透明
            try {
                this.setBackgroundColor(ContextCompat.getColor(this@SbpSendAty, R.color.c1))
                QMUIStatusBarHelper.translucent(this@SbpSendAty, ContextCompat.getColor(this@SbpSendAty, R.color.c1))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            QMUIStatusBarHelper.setStatusBarDarkMode(this@SbpSendAty)

            this.setCenterView(centerTitleView)
            this.addLeftView(leftBackBtn, cn.welverex.lzm.common.R.id.left_back_icon)
            this.addRightView(rightTitleView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightLp)
        }.run {
            QMUITopBarWrapper(leftBackBtn, centerTitleView, rightTitleView, this)
                    .replaceRightText2Image(this@SbpSendAty, R.mipmap.lzm_wg_db_shaixuan) {
                        // The current filters are passed on, so the filter screen opens with them
                        // preselected. The filter screen gets applicationId, while load sends
                        // applicationKey.
                        val appId = appBean?.applicationId
                        val status = statusBean?.statusCode
                        ToDoFilterAty.lunch(this@SbpSendAty, 1, appId, true, status)
                    }
        }
        /**********************************************     titleView end      ************************************************/

        // 打开搜索界面
        llSearch.setOnClickListener { SendSearchAty.lunch(this) }
        // 清除筛选条件
        ivFilter.setOnClickListener {
            // Both filters are cleared before reLoadData, so the next request is sent without any
            // filter.
            appBean = null
            statusBean = null
            statusLayout.reLoadData(loadContent = true)
        }

        statusLayout.apply {
            // 设置空白
            setInitEmptyView { view ->
                view.findViewById<TextView>(R.id.tvMsg)?.text = "暂无我发起的工单"
            }
            // 加载数据
            setLoadData {
                // The first load is a refresh, so the page number is reset to 1.
                load(true)
            }
            // 初始化页面
            setInitView {
                this@SbpSendAty.initView()
            }
            showLoading(loadContent = true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // statusLayout.destroy runs after super.onDestroy.
        statusLayout.destroy()
    }

    private fun initView() {
        rvData.layoutManager = LinearLayoutManager(this)
        // Each list row gets a spacing of 10 in the translucent color.
        rvData.addItemDecoration(SpacesItemDecoration(this, 10, R.color.translucent))

        // 设置Adapter
        rvData.adapter = adapter

        // 下拉刷新
        refreshLayout.sbpInit(
                this,
                { load(true) },
                { load(false) }
        )
    }

    /**
     * isRefresh picks between starting again from page 1 and replacing the rows, or fetching the
     * stored next page and appending its rows.
     */
    private fun load(isRefresh: Boolean) {
        // The synthetic view and the lazy adapter are read once into locals that the coroutine
        // captures.
        val statusLayout=statusLayout
        val adapter=adapter
        val bdr=object :ListDataLoad<TicketEntity>{
            override suspend fun load(pageNum: Int, pageSize: Int): Pair<Boolean, Resource<ListResponse<TicketEntity>?>> {
                return sbpVm.ticketListAwait(this@SbpSendAty,
                        pageNum,
                        pageSize,
                        null,
                        null,
                        applicationKey = appBean?.applicationKey,
                        owner = 100,
                        ticketStatus = statusBean?.statusCode
                )
            }
        }

        // The previous job is cancelled so only the newest request can change the list. Without
        // it, a slow refresh and a load-more could finish out of order and mix pages.
        statusLayout.getJob()?.cancel()
        // Main.immediate runs the first steps at once when load is already called on the main
        // thread. The job is then stored so the next call can cancel it.
        statusLayout.setJob(GlobalScope.launch(Dispatchers.Main.immediate) {
            showFilter()
            if (isRefresh){
                statusLayout.setPageNum(1)
                statusLayout.getRecyclerView()?.scrollToPosition(0)
            }
            // The stored page number is fetched with a page size of 10.
            val pair=bdr.load(statusLayout.getPageNum(),10)
            val result=pair.second
            val data=result?.data
            val refreshLayout=statusLayout.getSmartLayout()
            // On failure, or when data is null, the spinner is stopped. The error page is shown
            // only if the adapter holds no rows, so rows already loaded stay visible.
            if (!pair.first||data==null){
                if (isRefresh){
                    refreshLayout?.finishRefresh()
                }else{
                    refreshLayout?.finishLoadMore()
                }
                result?.message?.apply {

                }
                if (adapter.dataSize<=0)statusLayout.showError(true) else statusLayout.showContent()
                return@launch
            }
            // A null list counts as an empty page.
            val list=data.list?:emptyList()
            if (isRefresh){
                refreshLayout?.finishRefresh()
            }else{
                refreshLayout?.finishLoadMore()
            }

            // 显示空白布局
            if (isRefresh && list.isEmpty()) {
                if (statusLayout.contentViewShowed) {
                    (adapter as MyBaseAdapter<TicketEntity>).refreshData(list)
                }
                statusLayout.showEmpty(true)
            } else {
                statusLayout.showContent()
                // 设置无更多数据
                refreshLayout?.setNoMoreData(if (statusLayout.getPageNum() < data.pages) {
                    statusLayout.setPageNum(data.pageNum + 1)
                    false
                } else {
                    true
                })
                if (isRefresh) {
                    (adapter as MyBaseAdapter<TicketEntity>).refreshData(list)
                } else {
                    (adapter as MyBaseAdapter<TicketEntity>).addData(list)
                }
                // This check runs after the rows are added, so an appended empty page on a
                // non-empty list still shows content.
                if (adapter.dataSize <= 0) {
                    statusLayout.showEmpty(true)
                } else {
                    statusLayout.showContent()
                }
            }
        })
    }

    /**
     * 显示筛选条件
     */
    internal fun showFilter() {
        // The bar is left unchanged until the content view is showing. It is updated at the start
        // of every load.
        if (!statusLayout.contentViewShowed) return
        if (appBean == null && statusBean == null) {
            llFilter.visibility = View.GONE
            viewPlaceholder.visibility = View.VISIBLE
            return
        } else {
            llFilter.visibility = View.VISIBLE
            viewPlaceholder.visibility = View.GONE
        }
        // With status name A and application name B, the text reads 筛选：状态(A)、类型(B). The 、
        // separator only appears when both parts are present.
        val s1 = statusBean?.let { "状态(${it.statusName})" } ?: ""
        val s2 = appBean?.let { "类型(${it.applicationName})" } ?: ""
        val sep = if (s1.isNotBlank() && s2.isNotBlank()) "、" else ""
        tvFilter.text = "筛选：$s1$sep$s2"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, so backing out of the filter screen keeps the
        // current filters.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            FILTER_REQUEST_CODE -> {
                try {
                    // 从Aty接收
                    appBean = data?.getSerializableExtra("applications_bean_key")
                            as? ApplicationFilterBean
                    statusBean = data?.getSerializableExtra("status_filter_key")
                            as? StatusFilterBean

                    // 展示筛选条件
                    statusLayout.reLoadData(loadContent = true)
                } catch (e: Exception) {
                    // If reading the extras throws, the reload is skipped and only the stack trace
                    // is printed.
                    e.printStackTrace()
                }

            }
            else -> {
            }
        }
    }

    companion object {
        private const val FILTER_REQUEST_CODE = 1

        fun lunch(context: Context) {
            ARouterUtil.navigation(context, "/sbp/SbpSendAty")
        }
    }


}
