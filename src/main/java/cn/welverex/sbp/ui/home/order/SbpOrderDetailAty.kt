/*
 * Shows the detail screen for one work order. loadData asks SbpVm for the ticket detail, then in
 * turn for its supervise countdown, creator info, form record, traces and actions, and stores each
 * result in a field. refreshData then uses those fields to fill the title, the revoke button, the
 * operate view, the header and trace views, the countdown and a form fragment opened by route. A
 * one-thread scheduled executor drives the countdown, which reloads the page when it runs out.
 * Reloads also come from a matching EventBus string, a refresh flag on a new intent, the operate
 * view's listener and a successful revoke.
 */
package cn.welverex.sbp.ui.home.order

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.MultipleStatusBaseAty
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.widget.MultipleStatusLayout
import cn.welverex.lzm.connector.form.FormDetailHelper
import cn.welverex.lzm.connector.form.FormSubmitEntity
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.order.TicketActionsBean
import cn.welverex.sbp.bean.home.order.TicketDetailBean
import cn.welverex.sbp.bean.home.order.TicketSuperviseCountDownBean
import cn.welverex.sbp.bean.home.order.TicketTracesBean
import cn.welverex.sbp.bean.mine.TicketUserInfo
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.service.vm.formRecordInfoAwait
import cn.welverex.sbp.service.vm.superviseCountDownAwait
import cn.welverex.sbp.service.vm.ticketActionsAwait
import cn.welverex.sbp.service.vm.ticketDetailAwait
import cn.welverex.sbp.service.vm.ticketTracesAwait
import cn.welverex.sbp.service.vm.ticketUserInfoAwait
import cn.welverex.sbp.ui.widget.OrderDetailHeaderView
import cn.welverex.sbp.ui.widget.OrderOperateView
import cn.welverex.sbp.ui.widget.OrderTraceView
import cn.welverex.sbp.utils.covertResidueTime
import cn.welverex.sbp.utils.initSbpLayout

import com.alibaba.android.arouter.facade.annotation.Route
import com.orhanobut.logger.Logger
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaLinearLayout
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Registered under the same path that lunch builds, so lunch always opens this activity.
 */
@Route(path = "/sbp/SbpOrderDetailAty")
class SbpOrderDetailAty : MultipleStatusBaseAty(), FormDetailHelper {

    /**
     * Scoped to this activity, so the same SbpVm instance serves every reload and the revoke call.
     */
    private val sbpVm by lazy { ViewModelProviders.of(this).get(SbpVm::class.java) }

    private var topBar: QMUITopBarWrapper? = null
    private var formEntity: FormSubmitEntity? = null
    private var formFragment: Fragment? = null
    private var loadJob: Job? = null
    /**
     * These four fields cache the latest loadData results for refreshData to read; each is null
     * when its request returned no data.
     */
    private var countDownBean: TicketSuperviseCountDownBean? = null
    private var userInfo: TicketUserInfo? = null
    private var trace: TicketTracesBean? = null
    private var actionBean: TicketActionsBean? = null
    /**
     * Handle to the running countdown task; it is cancelled before any new countdown starts, when
     * the countdown ends, and in onDestroy.
     */
    var feature: ScheduledFuture<*>? = null

    //工单号
    private val orderSn by lazy { intent?.getStringExtra(ORDER_SN_KEY).orEmpty() }
    //工单提交时间
    private val submitTime by lazy { intent?.getStringExtra(SUBMIT_TIME_KEY).orEmpty() }
    //背景色
    private val bgRes = R.color.c11
    /**
     * Cannot be cancelled, so it stays up until the revoke request reports Success or Failure.
     */
    private val revokeDialog: LoadingDialog by lazy { LoadingDialog(this, "正在撤销工单，请稍后...").apply { setCancel(false) } }
    /**
     * Uses the same colour resource that is passed to the form fragment as its background, so the
     * header, form and trace views share one colour.
     */
    private val headerView by lazy { OrderDetailHeaderView(this).apply { setBackgroundResource(bgRes) } }
    private val footerView by lazy { OrderTraceView(this).apply { setContentBgColor(bgRes) } }
    /**
     * Has a single thread and is used only by showCountDown; onDestroy shuts it down.
     */
    private val service by lazy { Executors.newScheduledThreadPool(1) }

    /**
     * The header and footer below are lazy singletons, so every caller gets the same view that
     * refreshData binds.
     */
    override fun getFormHeaderView(): View? {
        return headerView
    }

    override fun getFormFooterView(): View? {
        return footerView
    }

    override fun customStatusLayout(rootView: MultipleStatusLayout) {
        rootView.initSbpLayout()
    }

    override fun useEvent(): Boolean {
        return true
    }

    override fun getLayoutRes(): Int = R.layout.sbp_activity_order_detail

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Only the refresh flag is read from the new intent; orderSn and submitTime keep the
        // values first read from the original intent.
        if ((intent?.getBooleanExtra(REFRESH_ORDER_KEY, false) == true)) {
            rootView.reLoadData(true, true)
        }
    }

    /**
     * The countdown is stopped before the executor is shut down, so no tick runs after the
     * activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        feature?.cancel(true)
        service.shutdownNow()
        // The operate view is bound only after showContent, so destroy is called only when it may
        // have been bound.
        if (rootView.contentViewShowed) {
            findViewById<OrderOperateView>(R.id.viewOperate).destroy()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshOrder(evt: String) {
        // Posted on the main thread; any other String event is ignored.
        if (evt == "sbp_order_detail_refresh") {
            loadData()
        }
    }

    override fun loadData() {
        Logger.d("=============工单号$orderSn")
        // Cancelling the previous job keeps two loads from running at the same time and
        // overwriting the cached fields in mixed order.
        loadJob?.cancel()
        loadJob = GlobalScope.launch(Dispatchers.Main.immediate) {
            // Each *Await call returns a pair whose second value is the data; only that value is
            // used here.
            val detailPair = sbpVm.ticketDetailAwait(this@SbpOrderDetailAty, orderSn)
            val order = detailPair.second
            // A missing detail or an empty ticketSn stops the load with the error state, because
            // every later request needs the ticket number.
            if (order == null) {
                rootView.showError(true)
                return@launch
            }
            if (order.ticketSn.isNullOrEmpty()) {
                rootView.showError(true)
                return@launch
            }

            // Observed with an empty Observer tied to this activity; its result is not used.
            sbpVm.ticketReadNum(order.ticketSn).observe(this@SbpOrderDetailAty, Observer { })

            // The remaining requests run one after another; a null result is stored as it is and
            // not treated as an error.
            val countDownBeanPair = sbpVm.superviseCountDownAwait(this@SbpOrderDetailAty, order.ticketSn)
            countDownBean = countDownBeanPair.second

            val userInfoPair = sbpVm.ticketUserInfoAwait(this@SbpOrderDetailAty, order.createdBy.toString())
            userInfo = userInfoPair.second

            val formEntityPair = sbpVm.formRecordInfoAwait(this@SbpOrderDetailAty, order.formRecordId.toString())
            formEntity = formEntityPair.second

            val tracePair = sbpVm.ticketTracesAwait(this@SbpOrderDetailAty, order.ticketSn)
            trace = tracePair.second

            val actionPair = sbpVm.ticketActionsAwait(this@SbpOrderDetailAty, order.ticketSn)
            actionBean = actionPair.second

            // Content is shown before binding, so contentViewShowed is already true by the time
            // the operate view is bound.
            rootView.showContent()
            refreshData(order)
        }
    }

    override fun initView() {
        val titleBarLayout = findViewById<QMUITopBarLayout>(R.id.titleBar)
        val textView = TextView(this)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        textView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        textView.text = ""
        textView.visibility = View.GONE
        // The title may take at most half the screen width; longer text is cut to one line with an
        // ellipsis.
        textView.maxWidth = (this.getScreenWidth()) / 2
        textView.ellipsize = TextUtils.TruncateAt.END
        textView.maxLines = 1
        textView.setTextColor(ContextCompat.getColor(this, R.color.c11))
        titleBarLayout.setCenterView(textView)

        val imageButton = QMUIAlphaImageButton(this)
        // The back button is 40dp square with 10dp padding on each side, which leaves a 20dp icon.
        val toBackLayoutParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        toBackLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
        imageButton.layoutParams = toBackLayoutParams
        imageButton.scaleType = ImageView.ScaleType.FIT_XY
        imageButton.setImageResource(R.mipmap.navigation_back_white)
        imageButton.setOnClickListener { finish() }
        val padding = dp2px(this, 10)
        imageButton.setPadding(padding, padding, padding, padding)
        titleBarLayout.addLeftView(imageButton, cn.welverex.lzm.common.R.id.left_back_icon)

        val rightTextView = QMUIAlphaTextView(this)
        rightTextView.setTextColor(ContextCompat.getColor(this, R.color.c11))
        rightTextView.text = ""
        rightTextView.visibility = View.GONE
        rightTextView.setPadding(QMUIDisplayHelper.dp2px(this, 20),0,QMUIDisplayHelper.dp2px(this, 15),0)
        val homeLayoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        homeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightTextView.gravity = Gravity.CENTER_VERTICAL
        rightTextView.setOnClickListener {

        }
        titleBarLayout.addRightView(rightTextView, cn.welverex.lzm.common.R.id.top_bar_right_text, homeLayoutParams)


        // Both colour calls sit in a try block, so a failure here only logs a stack trace and does
        // not stop setup.
        try {
            titleBarLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.c1))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c1))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        // Groups the back button, title and right text so later code can change them through
        // topBar.
        topBar = QMUITopBarWrapper(imageButton, textView, rightTextView, titleBarLayout)

        // The operate view asks for a reload without the loading state.
        findViewById<OrderOperateView>(R.id.viewOperate).refreshListener = {
            rootView.reLoadData(isHideLoading = true)
        }
    }

    /**
     * Must run after loadData has filled the cached fields, since every view here binds from them.
     */
    private fun refreshData(order: TicketDetailBean) {
        topBar?.resetCenterText(order.applicationName)
        showTopButton()
        findViewById<OrderOperateView>(R.id.viewOperate).bind(this, sbpVm, actionBean)
        headerView.bind(userInfo, order, submitTime,trace?.status)
        footerView.bind(trace)
        showCountDown(countDownBean)
        //表单
        val childMgr = supportFragmentManager
        // Any form fragment from an earlier load is removed and committed at once, so reloads do
        // not stack forms.
        val fragment = childMgr.findFragmentByTag("FormDetailFragment")
        val transaction = childMgr.beginTransaction()
        if (fragment != null) {
            childMgr.beginTransaction().remove(fragment).commitNowAllowingStateLoss()
        }
        // A null entity or blank content leaves the form area empty.
        val recordContent = formEntity?.recordContent.orEmpty()
        if (!recordContent.isBlank()) {
            val postcard = ARouterUtil.getARouter().build("/ts/FormRecordDetailFragment")
            postcard.withSerializable("form_record_content", recordContent)
            postcard.withBoolean("form_over_scroll_mode", true)
            postcard.withBoolean("form_record_content_bg_transparent", false)
            postcard.withInt("form_background_color", bgRes)
            postcard.withBoolean("form_record_content_has_divider_item", false)
            postcard.withBoolean("form_record_content_filter_empty_value", true)
            // The fragment is added only if the route returns a Fragment; otherwise the cast gives
            // null and nothing is added.
            val formFt = postcard.navigation(this) as? Fragment
            formFt?.let {
                transaction.add(R.id.flContent, it, "FormDetailFragment")
                transaction.commitAllowingStateLoss()
            }
        }
    }

    private fun showTopButton() {
        //清除右边的按钮
        topBar?.clearRightView()
        // If there are no actions or no corner actions, the bar is left with no right view.
        val buttons = actionBean?.cornerActions ?: return
        // The button shows only when a corner action has actionKey "revoke"; the other corner
        // actions are not drawn here.
        val revokeAction = buttons.firstOrNull { it.actionKey == "revoke" }
        if (revokeAction != null) {
            topBar?.addRightView(R.id.top_right_revoke_btn_id, revokeBtn)
        }
    }

    // 显示督办超时倒计时
    private fun showCountDown(countDownBean: TicketSuperviseCountDownBean?) {
        // Stops any earlier countdown, so at most one task updates tvTimeOut.
        feature?.cancel(true)
        if (countDownBean == null) {
            findViewById<TextView>(R.id.tvTimeOut).visibility = View.GONE
            return
        }
        findViewById<TextView>(R.id.tvTimeOut).visibility = View.VISIBLE
        // Example: startTime 5000 and currTime 0 give five ticks, showing 5000, 4000, 3000, 2000
        // and 1000; the next tick sees 0, hides the label and reloads.
        var duration = countDownBean.startTime - countDownBean.currTime
        // Starts at once and repeats every second on the executor thread.
        feature = service.scheduleAtFixedRate({
            if (duration < 1000) {
                // View changes are posted to the UI thread because this block runs on the executor
                // thread.
                findViewById<TextView>(R.id.tvTimeOut).post {
                    findViewById<TextView>(R.id.tvTimeOut).visibility = View.GONE
                }
                feature?.cancel(true)
                // The reload fetches a new countdown, which may start the timer again.
                loadData()
                return@scheduleAtFixedRate
            }
            findViewById<TextView>(R.id.tvTimeOut).post {
                findViewById<TextView>(R.id.tvTimeOut).text = "距离" + countDownBean.superviseLevel + "级超时上报督办还有" + duration.covertResidueTime()
            }
            // The value counts down in steps of 1000, one per one-second tick.
            duration -= 1000
        }, 0, 1, TimeUnit.SECONDS)
    }


    /**
     * 撤销工单
     */
    private fun ticketRevoke() {
        // The dialog blocks repeat taps until the request settles.
        revokeDialog.show()
        sbpVm.ticketRevoke(orderSn).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    revokeDialog.close()
                    // Success alone is not enough: the page reloads only when the response map has
                    // flag equal to true.
                    if (it.data?.get("flag") == true) {
                        TipManager.showQMUIDialog(this, "撤销成功", QMUITipDialog.Builder.ICON_TYPE_SUCCESS, true).setOnDismissListener {
                            // The reload runs only after the success tip closes, and is skipped if
                            // the activity is finishing.
                            if (isFinishing) return@setOnDismissListener
                            rootView.reLoadData()
                        }
                    }
                }
                // On failure only the dialog closes; other states such as loading are ignored.
                ResourceState.Failure -> revokeDialog.close()
                else -> Unit
            }
        })
    }

    /**
     * 撤销按钮
     */
    private val revokeBtn by lazy {
        // Built once, so each showTopButton call adds the same button instance again.
        QMUIAlphaLinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT).also {
                it.addRule(RelativeLayout.CENTER_VERTICAL)
            }

            gravity = Gravity.CENTER

            val dp15 = dp2px(this@SbpOrderDetailAty, 15)
            setPadding(dp15, 0, dp15, 0)

            addView(ImageView(this@SbpOrderDetailAty).apply {
                layoutParams = ViewGroup.LayoutParams(dp2px(this@SbpOrderDetailAty, 16), dp2px(this@SbpOrderDetailAty, 16))
                setImageResource(R.mipmap.icon_chexiao)
                scaleType = ImageView.ScaleType.CENTER_CROP
            })

            addView(TextView(this@SbpOrderDetailAty).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
                setTextColor(ContextCompat.getColor(this@SbpOrderDetailAty, R.color.c11))
                text = "撤销"
            })

            // The revoke request is sent only after the user agrees in the confirm dialog; the
            // negative button only closes the dialog.
            setOnClickListener {
                TipManager.showDialog(this@SbpOrderDetailAty, "提示", "您确定要撤销工单？",
                        DialogInterface.OnClickListener { dialog, which ->
                            dialog.dismiss()
                            ticketRevoke()
                        }, DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
            }
        }
    }

    companion object {

        private const val ORDER_SN_KEY = "order_sn_key"

        private const val SUBMIT_TIME_KEY = "submit_time_key"

        private const val REFRESH_ORDER_KEY = "refresh_order_key"

        /**
         * CLEAR_TOP is set, and refresh defaults to false; onNewIntent reads that flag to decide
         * whether to reload.
         */
        fun lunch(context: Context, orderSn: String, submitTime: String, refresh: Boolean = false) {
            ARouterUtil.getARouter().build("/sbp/SbpOrderDetailAty")
                    .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .withString(ORDER_SN_KEY, orderSn)
                    .withString(SUBMIT_TIME_KEY, submitTime)
                    .withBoolean(REFRESH_ORDER_KEY, refresh)
                    .navigation(context)
        }

    }
}
