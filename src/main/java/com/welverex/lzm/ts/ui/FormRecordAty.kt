/*
 * Shows a refreshable list of submitted form records for one template. initLayout sets up the
 * title bar, the list ViewModel, the status layout, the adapter and the item spacing, then calls
 * loadData(true) as its last step. The overrides below supply the request URL, the Gson type, the
 * templateKey parameter, the lifecycle owner and the views. loadSuccess and loadFailed pick the
 * visible view from whether dataList is empty. The companion's lunch opens the screen through
 * ARouter and passes the templateKey that getExtraParams later reads back.
 */
package com.welverex.lzm.ts.ui

import com.alibaba.android.arouter.facade.annotation.Route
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
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.ui.BaseListActivity
import cn.welverex.lzm.common.ui.StatusLayout
import cn.welverex.lzm.common.ui.vm.ListVm
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.widget.SpacesItemDecoration
import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.welverex.lzm.ts.R
import com.welverex.lzm.ts.adapter.FormRecordAdapter
import com.welverex.lzm.ts.bean.FormRecordEntity
import kotlinx.android.synthetic.main.ts_activity_form_record.*
import java.lang.reflect.Type

/**
 * The route path must match the string built in lunch, or navigation will not reach this activity.
 */
@Route(path = "/ts/FormRecordAty")
class FormRecordAty : BaseListActivity<FormRecordEntity>() {

    override fun initLayout() {
        setContentView(R.layout.ts_activity_form_record)
        // Title bar: bold centered title, back button on the left, hidden text button on the right
        val context: Context = this
        val titleView = TextView(context)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.submit_record)
        titleView.visibility = View.VISIBLE
        // The title is capped at half the screen width and cut to one ellipsized line. For
        // example, a 1080 px wide screen allows at most 540 px.
        titleView.maxWidth = getScreenWidth(context) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        toolBar.setCenterView(titleView)
        val backButton = QMUIAlphaImageButton(context)
        // The button is 40dp square. With the 10dp padding set below on every side, that leaves a
        // 20dp area for the FIT_XY icon.
        val backParams = RelativeLayout.LayoutParams(dp2px(context, 40), dp2px(context, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val backPadding = dp2px(context, 10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        toolBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)
        val rightText = QMUIAlphaTextView(context)
        rightText.setTextColor(ContextCompat.getColor(context, cn.welverex.lzm.common.R.color.c1))
        rightText.text = ""
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(context, 20), 0, QMUIDisplayHelper.dp2px(context, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        toolBar.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)
        // If a color lookup or the translucent call throws, the stack trace is printed and setup
        // goes on with the status-bar light mode and the rest of the screen.
        try {
            toolBar.setBackgroundColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c11))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c11))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightText, toolBar)
        // ViewModelProviders.of(this) scopes the ListVm to this activity, so it is kept across
        // configuration changes.
        listVm = ViewModelProviders.of(this).get(ListVm::class.java)
        // It starts in STATE_EMPTY so nothing but the empty view shows before the first response.
        statusLayout
            .setContentViewResId(R.id.recyclerView)
            .setEmptyViewResId(R.id.rlNoData)
            .setErrorViewResId(R.id.rlLoadFailure)
            .initWithState(StatusLayout.STATE_EMPTY)
        listAdapter = FormRecordAdapter(dataList)
        recyclerView.addItemDecoration(
            SpacesItemDecoration(
                context,
                dp2px(this, 6),
                R.color.translucent
            )
        )
        // This runs last so that listVm, statusLayout and listAdapter are all assigned before the
        // first request goes out.
        loadData(true)
    }

    override fun loadSuccess() {
        // An empty result shows the no-data view (rlNoData). Otherwise the RecyclerView content is
        // shown.
        if (dataList.isEmpty()) {
            statusLayout.state = StatusLayout.STATE_EMPTY
        } else {
            statusLayout.state = StatusLayout.STATE_CONTENT
        }
    }

    override fun loadFailed(msg: String?) {
        // The error view only replaces the list when nothing has loaded yet. If 20 rows are on
        // screen and a later request fails, those rows stay visible.
        if (dataList.isEmpty()) {
            statusLayout.state = StatusLayout.STATE_ERROR
        }
    }

    override fun loading() {

    }

    override lateinit var listVm: ListVm

    override fun getDataType(): Type {
        // The anonymous TypeToken subclass keeps the generic type ListResponse<FormRecordEntity>,
        // which erasure would otherwise drop, so Gson can parse the list items.
        return object : TypeToken<ListResponse<FormRecordEntity>>() {}.type
    }


    override lateinit var dataList: ArrayList<FormRecordEntity>

    override lateinit var listAdapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>


    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(this)
    }

    override fun getRecyclerView(): RecyclerView {
        return findViewById(R.id.recyclerView)
    }

    override fun getRefreshLayout(): SmartRefreshLayout {
        return findViewById(R.id.smartRefreshLayout)
    }

    /**
     * This is a relative path. The host it is resolved against is not part of this class.
     */
    override fun getUrl(): String =
        "business/form/v1/records"

    override fun getOwner(): LifecycleOwner {
        return this@FormRecordAty
    }

    override fun getExtraParams(): Map<String, String> {
        // A missing intent or extra is sent as an empty templateKey value rather than being left
        // out of the map.
        return mapOf("templateKey" to (intent?.getStringExtra("templateKey") ?: ""))
    }

    companion object {
        /**
         * The extra key "templateKey" must match the one read in getExtraParams.
         */
        fun lunch(context: Context, templateKey: String) {
            ARouterUtil.getARouter().build("/ts/FormRecordAty").apply {
                withString("templateKey", templateKey)
            }.navigation(context)
        }
    }
}
