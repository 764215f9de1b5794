/*
 * Shows the detail of one inspection task, fetched by id through SbpVm, on a screen reached by its
 * router path. A successful fetch is stored in bean, and showData then binds it into a header
 * view, a footer view, the viewOperate area and, when form data exists, a routed form fragment.
 * Every reload goes through rootView.reLoadData(false, true). That happens on each onStart, on a
 * new intent carrying the refresh flag, on a refresh from viewOperate, and when the device list
 * returns RESULT_OK. The header and footer reach the form through the FormDetailHelper getters.
 */
package cn.welverex.sbp.ui.home.inspect.detail

import com.alibaba.android.arouter.facade.annotation.Route

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.MultipleStatusBaseAty
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.addStatusBarTopPadding
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.widget.MultipleStatusLayout
import cn.welverex.lzm.connector.form.FormDetailHelper
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.inspect.InspectTaskDetailBean
import cn.welverex.sbp.bean.home.inspect.createAction
import cn.welverex.sbp.bean.home.patrol.covert
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.config.gson
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.ui.widget.InspectFooterView
import cn.welverex.sbp.ui.widget.PatrolDetailHeaderView
import cn.welverex.sbp.utils.initSbpLayout
import com.alibaba.android.arouter.facade.Postcard
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import kotlinx.android.synthetic.main.sbp_activity_inspect_detail.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Route(path = "/sbp/InspectDetailAty")
class InspectDetailAty : MultipleStatusBaseAty(), FormDetailHelper {
    companion object {

        /**
         * Request code for the device list screen; onActivityResult reloads only for this code
         * together with RESULT_OK.
         */
        private const val DEVICE_LIST_CODE = 1

        //刷新数据
        private const val REFRESH_KEY = "refresh_key"

        /**
         * Builds the route with FLAG_ACTIVITY_CLEAR_TOP, the task id under "id_key" and the
         * refresh flag, which onNewIntent reads when an existing instance receives the intent.
         */
        fun lunch(context: Context, id: String, refresh: Boolean = false) {
            val build: Postcard = ARouterUtil.getARouter().build("/sbp/InspectDetailAty")
            build.withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            build.withString("id_key", id)
            build.withBoolean(REFRESH_KEY, refresh)
            build.navigation(context)
        }
    }

    /**
     * A color resource id, not a color value: it is the header background resource, the footer
     * content color and the form's form_background_color int.
     */
    private val bgRes = R.color.c11

    internal val sbpVm: SbpVm by lazy { Config.createSbpVm(this) }
    /**
     * Falls back to an empty string when the extra is missing, and that empty id is still passed
     * to inspectTaskDetail.
     */
    internal val id by lazy { intent?.getStringExtra("id_key") ?: "" }

    override fun customStatusLayout(rootView: MultipleStatusLayout) = rootView.initSbpLayout()

    private var loadJob: Job? = null

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.also {
            // A false or absent flag leaves the current data untouched here.
            if (it.getBooleanExtra(REFRESH_KEY, false)) rootView.reLoadData(false, true)
        }
    }

    override fun onStart() {
        super.onStart()
        // Reloads every time the screen becomes visible again, so data changed on other screens is
        // shown on return.
        rootView.reLoadData(false, true)
    }

    override fun getLayoutRes(): Int = R.layout.sbp_activity_inspect_detail

    override fun onDestroy() {
        super.onDestroy()
        loadJob?.cancel()
        // viewOperate is destroyed only when rootView reports its content as shown.
        if (rootView.contentViewShowed) viewOperate.destroy()
    }

    internal var bean: InspectTaskDetailBean? = null

    override fun loadData() {
        // Cancelling the previous job first means at most one launch from this method is pending
        // at a time.
        loadJob?.cancel()
        loadJob = GlobalScope.launch(Dispatchers.Main.immediate) {
            // Observes with this activity as lifecycle owner, so updates arrive only while it is
            // active.
            sbpVm.inspectTaskDetail(id).observe(this@InspectDetailAty) {

                // Any state other than Failure or Success leaves the current status view
                // unchanged.
                when (it.state) {
                    ResourceState.Failure -> rootView.showError()
                    ResourceState.Success -> {
                        // A Success without data is shown as an error, so showData never runs with
                        // a null result from here.
                        if (it.data == null) {
                            rootView.showError()
                        } else {
                            // bean must be set before showData, because every bind in showData
                            // reads it.
                            bean = it.data
                            rootView.showContent()

                            showData()
                        }
                    }
                    else -> {
                    }
                }
            }
        }
    }

    override fun initView() {
        val qmuiTopBar: QMUITopBarLayout = titleBar

        val context = this

        //标题
        val title = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            text = getString(R.string.sbp_inspect_detail)
            visibility = View.VISIBLE
            // Caps the title at half the screen width with an end ellipsis; on a 1080 px wide
            // screen it stops at 540 px.
            maxWidth = getScreenWidth(context) / 2
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
            setTextColor(ContextCompat.getColor(context, R.color.c11))
        }
        qmuiTopBar.setCenterView(title)

        //返回按钮
        val mLeftBack = QMUIAlphaImageButton(context).apply {
            layoutParams = RelativeLayout.LayoutParams(
                dp2px(
                    context,
                    40
                ), dp2px(context, 40)
            ).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(R.mipmap.navigation_back_white)
            setOnClickListener { finish() }
            val padding = dp2px(context, 10)
            setPadding(padding, padding, padding, padding)
        }
        qmuiTopBar.addLeftView(mLeftBack, cn.welverex.lzm.common.R.id.left_back_icon)

        //顶部右侧
        val mRightText = QMUIAlphaTextView(context).apply {
            setTextColor(ContextCompat.getColor(context, R.color.c11))
            text = ""
            // The right text is empty and hidden, and its click listener does nothing.
            visibility = View.GONE
            setPadding(
                QMUIDisplayHelper.dp2px(context, 20),
                0,
                QMUIDisplayHelper.dp2px(context, 15),
                0
            )
            gravity = Gravity.CENTER_VERTICAL
            setOnClickListener {

            }
        }
        val lp = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, -1
        )
        lp.addRule(RelativeLayout.CENTER_VERTICAL)
        qmuiTopBar.addRightView(mRightText, cn.welverex.lzm.common.R.id.top_bar_right_text, lp)

        // Any exception while coloring the bar is printed and ignored, so the rest of the setup
        // still runs.
        try {
            qmuiTopBar.setBackgroundColor(
                ContextCompat.getColor(context, R.color.c1)
            )
            QMUIStatusBarHelper.translucent(
                this, ContextCompat.getColor(
                    context, R.color.c1
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // After the top padding is added, translucent is called again without a color, and dark
        // mode is then set on the status bar.
        qmuiTopBar.addStatusBarTopPadding()
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarDarkMode(this)

        QMUITopBarWrapper(mLeftBack, title, mRightText, qmuiTopBar)

        viewOperate.refreshListener = { rootView.reLoadData(false, true) }

        footerView.deviceClickListener = View.OnClickListener {
            // Clicks before the first successful load do nothing because bean is still null; a
            // null groupId is sent as 0.
            bean?.also {
                InspectDeviceListAty.lunch(this, "${it.taskId}", it.groupId ?: 0, DEVICE_LIST_CODE)
            }

        }
    }

    /**
     * Created on first use, either by showData or by getFormHeaderView, and reused for every later
     * load.
     */
    private val headerView: PatrolDetailHeaderView by lazy {
        val headerView = PatrolDetailHeaderView(this)
        headerView.setBackgroundResource(bgRes)
        headerView
    }

    private val footerView: InspectFooterView by lazy {
        val v = InspectFooterView(this)
        v.setContentBgColor(bgRes)
        v
    }

    /**
     * Runs after each successful load, so the form fragment is replaced rather than stacked.
     */
    internal fun showData() {
        headerView.bind(bean)
        footerView.bind(bean)
        viewOperate.bind(this, sbpVm, bean.createAction())

        val tag = "FormDetailFragment"
        var exitFragment = supportFragmentManager.findFragmentByTag(tag)

        // The transaction that removed the old form fragment was already committed with commitNow,
        // and a FragmentTransaction can be committed only once, so a fresh transaction is begun
        // after it for the add below.
        var ft = supportFragmentManager.beginTransaction()
        //移除已有的fragment
        if (null != exitFragment) {
            ft.remove(exitFragment)
            ft.commitNowAllowingStateLoss()
            ft = supportFragmentManager.beginTransaction()
        }

        //表单
        val s = bean?.formJsonList.covert().run { if (isEmpty()) "" else gson.toJson(this) }
        if (!s.isNullOrBlank()) {

            val postcard: Postcard = ARouterUtil.getARouter().build("/ts/FormRecordDetailFragment")
            postcard.withSerializable("form_record_content", s)
            postcard.withBoolean("form_over_scroll_mode", true)
            postcard.withBoolean("form_record_content_bg_transparent", false)
            postcard.withInt("form_background_color", bgRes)
            postcard.withBoolean("form_record_content_has_divider_item", false)
            postcard.withBoolean("form_record_content_filter_empty_value", true)
            // If the route gives no Fragment, nothing is added, and any old form fragment has
            // already been removed.
            val fragment = postcard.navigation(this) as? Fragment

            if (null != fragment) {
                ft.add(R.id.flContent, fragment, tag)
                // The add is committed asynchronously and tolerates a saved state instead of
                // throwing.
                ft.commitAllowingStateLoss()
            }
        }
    }

    override fun getFormHeaderView(): View = headerView

    override fun getFormFooterView(): View = footerView

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Canceled or other results are ignored whatever the request code.
        if (Activity.RESULT_OK != resultCode) return

        when (requestCode) {
            DEVICE_LIST_CODE -> rootView.reLoadData(false, true)
        }
    }
}
