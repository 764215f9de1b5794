/*
 * Shows a list of users passed in from another screen as a six-column grid, under a title bar
 * built in code. Callers go through the companion's lunch, which turns the users into JSON and
 * puts that string and two title strings into the route extras. setup reads the same keys back,
 * decodes the list with Gson and gives it to the adapter. The title and the subtitle come from
 * lazy properties that fall back to "派单" when their extra is missing.
 */
package cn.welverex.sbp.ui.home.order

import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager

import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.widget.SpacesItemDecoration
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.order.ApUser

import com.alibaba.android.arouter.facade.annotation.Route
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import kotlinx.android.synthetic.main.sbp_activity_users.*

import java.lang.reflect.Type

/**
 * 派单
 */
@Route(path = "/sbp/SbpUsersAty")
class SbpUsersAty : BaseActivity() {
    /**
     * The layout is set first so that the synthetic titleBar, tvOrderUserTitle and rvData
     * references can resolve against it.
     */
    override fun setup() {
        setContentView(R.layout.sbp_activity_users)

        // 标题栏：居中标题、返回按钮、空的右侧文字
        val topBar: QMUITopBarLayout = titleBar
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = titleName
        titleView.visibility = View.VISIBLE
        // Caps the title at half the screen width, on one line ending in an ellipsis. On a screen
        // 1080 px wide, it takes at most 540 px.
        titleView.setMaxWidth(getScreenWidth(this) / 2)
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.setMaxLines(1)
        titleView.setTextColor(ContextCompat.getColor(this, R.color.c11))
        topBar.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(this)
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(R.mipmap.navigation_back_white)
        // Only closes this activity; no result is set.
        backButton.setOnClickListener { finish() }
        val backPadding = dp2px(this, 10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        topBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, R.color.c11))
        rightText.text = ""
        // The right slot is added but kept empty and hidden, with a click listener that does
        // nothing.
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        topBar.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // Only the colour and translucency calls are guarded, so a failure here prints the stack
        // trace and the rest of setup still runs.
        try {
            topBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c1))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c1))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        QMUITopBarWrapper(backButton, titleView, rightText, topBar)

        tvOrderUserTitle.text = apTaskSubName

        // Six columns per row, so eight users fill one full row and two cells of the next.
        rvData.layoutManager = GridLayoutManager(this@SbpUsersAty, 6)
        rvData.addItemDecoration(SpacesItemDecoration(this, 10, R.color.translucent))
        rvData.adapter = adapter

        // A missing extra becomes an empty string. Gson returns null for empty input, and the
        // elvis then gives an empty list, so the grid shows no items.
        val usersJson = intent?.getStringExtra(USERS_KEY) ?: ""
        // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
        // builds ApUser objects for the list.
        val listType: Type = object : TypeToken<List<ApUser>?>() {}.type
        val list = Gson().fromJson<List<ApUser>?>(usersJson, listType) ?: emptyList()

        adapter.refreshData(list)

    }

    private val titleName by lazy { intent?.getStringExtra(TITLE_NAME) ?: "派单" }
    private val apTaskSubName by lazy {
        intent?.getStringExtra(TASK_SUB_NAME) ?: "派单"
    }

    private val adapter by lazy { SbpUserAdapter(this) }

    companion object {
        private const val USERS_KEY = "users_key"
        private const val TITLE_NAME = "title_name"
        private const val TASK_SUB_NAME = "task_sub_name"

        /**
         * The keys written here must match those read in setup and by the lazy properties. The
         * whole list travels as one JSON string extra.
         */
        fun lunch(context: Context, users: List<ApUser>, titleName: String, apTaskSubName: String) {
            ARouterUtil.aRouter.build("/sbp/SbpUsersAty").run {
                withString(USERS_KEY, Gson().toJson(users))
                withString(TITLE_NAME, titleName)
                withString(TASK_SUB_NAME, apTaskSubName)
            }.navigation(context)
        }
    }
}
