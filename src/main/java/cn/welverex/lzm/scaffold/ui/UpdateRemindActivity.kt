/*
 * Shows an update reminder screen whose top bar is built in code. The bar has a bold one-line
 * title, a back button that finishes the activity, and an empty, hidden right text slot. After the
 * views are added, the bar and status bar are coloured with the same resource and the status bar
 * is set to light mode. Tapping tvGoUpdate hands off to AndroidStoreUtil.goStore.
 */
package cn.welverex.lzm.scaffold.ui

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

import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.AndroidStoreUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.scaffold.R

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * Callers that navigate through ARouter reach this screen only by this exact path string.
 */
@Route(path = "/scaffold/UpdateRemindActivity")
class UpdateRemindActivity : BaseActivity() {
    override fun setup() {
        setContentView(R.layout.activity_update_remind)
        val topBar = findViewById<QMUITopBarLayout>(R.id.tool_bar)
        // This is a colour resource id, not a colour value, so it is resolved with
        // ContextCompat.getColor inside the try block below.
        val backgroundColor = cn.welverex.lzm.common.R.color.c11
        val context: Context = this

        // title in the middle of the top bar
        val titleView = TextView(context)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.update_remind)
        titleView.visibility = View.VISIBLE
        // Half the screen width, one line and an end ellipsis keep a long title clear of the side
        // views; on a 1080 px wide screen the title is cut off at 540 px.
        titleView.maxWidth = getScreenWidth(context) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        topBar.setCenterView(titleView)

        // back button on the left
        val backButton = QMUIAlphaImageButton(context)
        // A 40 dp square with the 10 dp padding set below on every side leaves a 20 dp area for
        // the icon, which FIT_XY stretches to fill.
        val backParams = RelativeLayout.LayoutParams(dp2px(context, 40), dp2px(context, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        backButton.setOnClickListener {
            finish()
        }
        val padding = dp2px(context, 10)
        backButton.setPadding(padding, padding, padding, padding)
        // The back view is registered under the shared left_back_icon id from the common module.
        topBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        // hidden text on the right
        val rightTextView = QMUIAlphaTextView(context)
        rightTextView.setTextColor(ContextCompat.getColor(context, cn.welverex.lzm.common.R.color.c1))
        rightTextView.text = ""
        // The right view starts empty and GONE, and its click listener does nothing, so it takes
        // no space until code changes its text and visibility.
        rightTextView.visibility = View.GONE
        rightTextView.setPadding(QMUIDisplayHelper.dp2px(context, 20), 0, QMUIDisplayHelper.dp2px(context, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightTextView.gravity = Gravity.CENTER_VERTICAL
        rightTextView.setOnClickListener { }
        topBar.addRightView(rightTextView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // If resolving the colour or making the status bar translucent throws, the stack trace is
        // printed and setup continues with the rest of the bar.
        try {
            topBar.setBackgroundColor(ContextCompat.getColor(this, backgroundColor))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, backgroundColor))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // This runs after the try block whether or not that block succeeded, so the status bar
        // always ends in light mode.
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightTextView, topBar)

        // This view is found by id in activity_update_remind, which must contain a tvGoUpdate
        // TextView, or the lookup fails.
        findViewById<TextView>(R.id.tvGoUpdate).setOnClickListener {
            AndroidStoreUtil.goStore(this)
        }
    }
}
