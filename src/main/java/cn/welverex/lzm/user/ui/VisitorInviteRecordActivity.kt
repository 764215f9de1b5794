/*
 * Shows the visitor invitation records as a refreshable list by plugging this screen's recycler
 * view, refresh layout, endpoint path, Gson response type and adapter into BaseListActivity.
 * initLayout must set the content view before touching the synthetic views, and it assigns the
 * lateinit listVm and listAdapter before calling loadData. The load callbacks switch slServices
 * between its content, empty and error views based on dataList. dataList is the same list the
 * adapter renders.
 */
package cn.welverex.lzm.user.ui

import android.graphics.Rect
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
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.R as CommonR
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.ui.BaseListActivity
import cn.welverex.lzm.common.ui.StatusLayout
import cn.welverex.lzm.common.ui.vm.ListVm
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.adapter.InviteRecordAdapter
import cn.welverex.lzm.user.data.bean.InviteRecordBean

import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import com.alibaba.android.arouter.facade.annotation.Route
import kotlinx.android.synthetic.main.user_activity_invite_record.*

import java.lang.reflect.Type

/**
 * 访客邀请记录
 *
 */
@Route(path = "/user/VisitorInviteRecordActivity")
class VisitorInviteRecordActivity : BaseListActivity<InviteRecordBean>() {
    override fun getRecyclerView(): RecyclerView = rvRecord
    override fun getRefreshLayout(): SmartRefreshLayout = smartRefreshLayout
    override fun getOwner(): LifecycleOwner = this
    override fun getUrl(): String = "business/v1/visitor/invitation/list"
    /**
     * The same instance is handed to InviteRecordAdapter, and loadSuccess and loadFailed check its
     * size to choose a state.
     */
    override var dataList: ArrayList<InviteRecordBean> = ArrayList()

    override fun getExtraParams(): MutableMap<String, String>? = null

    override lateinit var listVm: ListVm

    override fun getDataType(): Type {
            // The anonymous TypeToken subclass keeps the generic argument
            // ListResponse<InviteRecordBean> at runtime, which a plain class literal would lose to
            // erasure.
            val dataType = object : TypeToken<ListResponse<InviteRecordBean>>() {}.type

            return dataType
        }

    override lateinit var listAdapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>

    override fun getLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(this)

    override fun initLayout() {
        setContentView(R.layout.user_activity_invite_record)

        // ViewModelProviders.of(this) scopes ListVm to this activity, so the same instance is
        // returned across configuration changes.
        listVm = ViewModelProviders.of(this).get(ListVm::class.java)

        val activity = this@VisitorInviteRecordActivity
        val titleView = TextView(activity).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            text = activity.getString(R.string.user_visitor_invite_record_title)
            visibility = View.VISIBLE
            // Capped at half the screen width, for example 540px on a 1080px screen, and with one
            // line ending in an ellipsis, a long title is cut off rather than widening the bar.
            maxWidth = getScreenWidth(activity) / 2
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
        }
        val backButton = QMUIAlphaImageButton(activity).apply {
            // A 40dp square with 10dp padding on every side leaves a 20dp area that FIT_XY
            // stretches the icon to fill.
            layoutParams = RelativeLayout.LayoutParams(dp2px(activity, 40), dp2px(activity, 40)).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(CommonR.mipmap.navigation_back_black)
            setOnClickListener {
                activity.finish()
            }
            val padding = dp2px(activity, 10)
            setPadding(padding, padding, padding, padding)
        }
        val rightView = QMUIAlphaTextView(activity).apply {
            setTextColor(ContextCompat.getColor(activity, CommonR.color.c1))
            text = ""
            visibility = View.GONE
            setPadding(QMUIDisplayHelper.dp2px(activity, 20), 0, QMUIDisplayHelper.dp2px(activity, 15), 0)
            gravity = Gravity.CENTER_VERTICAL
            setOnClickListener {

            }
        }

        titleBar.apply {
            setCenterView(titleView)
            addLeftView(backButton, CommonR.id.left_back_icon)
            // Wrap-content width and full bar height, centred vertically, so the right text lines
            // up with the back button and title.
            val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
            addRightView(rightView, CommonR.id.top_bar_right_text, rightParams)

            // Any exception from the colour lookup or the translucent call is printed, and top bar
            // setup continues.
            try {
                setBackgroundColor(ContextCompat.getColor(activity, R.color.c9))
                QMUIStatusBarHelper.translucent(activity, ContextCompat.getColor(activity, R.color.c9))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Light mode switches the status bar icons to their dark style.
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightView, titleBar)

        listAdapter = InviteRecordAdapter(this, dataList)

        // Each state view is registered by resource id before initWithState, so the states
        // used below have views to switch to.
        slServices.setContentViewResId(R.id.smartRefreshLayout).setEmptyViewResId(R.id.rlNoData)
                .setLoadingViewResId(R.id.rlLoading).setErrorViewResId(R.id.rlLoadFailure).initWithState(StatusLayout.STATE_LOADING)

        loadData(false)
        rvRecord.addItemDecoration(SpacesDecoration())
    }

    class SpacesDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // This is Kotlin's indexed set operator for Rect.set(left, top, right, bottom), so
            // each item, including the last, gets a 10dp bottom gap and no other offset.
            outRect[0, 0, 0] = dp2px(view.context, 10)
        }
    }

    /**
     * A success with no rows switches to the empty state rather than showing an empty list.
     */
    override fun loadSuccess() {
        // Rows present means content is shown; an empty result shows rlNoData instead.
        if (dataList.isNotEmpty()) {
            slServices.setState(StatusLayout.STATE_CONTENT)
        } else {
            slServices.setState(StatusLayout.STATE_EMPTY)
        }
    }

    /**
     * No state change here, so a later refresh keeps whichever view is already visible.
     */
    override fun loading() {

    }

    override fun loadFailed(msg: String?) {
        // A failure with rows already shown keeps them on screen, for example after a failed
        // pull-to-refresh over 20 loaded records; only an empty list switches to rlLoadFailure.
        if (dataList.isEmpty()) {
            slServices.setState(StatusLayout.STATE_ERROR)
        }
    }
}
