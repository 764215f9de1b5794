/*
 * Shows a confirmation screen after logout, then routes to the "/scaffold/index" destination when
 * the screen closes. setup inflates the layout and builds the top bar in code: a bold centred
 * title, a back arrow and a hidden right text. It also colours the bar and status bar and wires
 * the submit button. Both the back arrow and the submit button call finish. The overridden finish
 * performs the navigation, so leaving through either control opens the same destination with the
 * logout flag set.
 */
package cn.welverex.sbp.ui.login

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

import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.sbp.R

import com.alibaba.android.arouter.facade.Postcard
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * The route path is the string that ARouter callers must build to open this screen.
 */
@Route(path = "/sbp/SbpLoginServiceSuccessActivity")
class SbpLoginServiceSuccessActivity : BaseActivity() {

    override fun setup() {
        setContentView(R.layout.activity_sbp_login_service_success)

        val topBar: QMUITopBarLayout = findViewById(R.id.tool_bar)

        val titleView = TextView(this@SbpLoginServiceSuccessActivity).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            text = getString(R.string.log_out_success_title)
            visibility = View.VISIBLE
            // Caps the title at half the screen width, so a 1080 px wide screen allows 540 px.
            // Longer titles are cut to one line ending in an ellipsis.
            maxWidth = getScreenWidth(this@SbpLoginServiceSuccessActivity) / 2
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
            setTextColor(ContextCompat.getColor(this@SbpLoginServiceSuccessActivity, R.color.c11))
        }
        topBar.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(this@SbpLoginServiceSuccessActivity).apply {
            // A 40dp square touch target with 10dp padding on every side leaves a 20dp area for
            // the arrow, which FIT_XY stretches to fill it.
            layoutParams =
                RelativeLayout.LayoutParams(dp2px(this@SbpLoginServiceSuccessActivity, 40), dp2px(this@SbpLoginServiceSuccessActivity, 40)).apply {
                    addRule(RelativeLayout.CENTER_VERTICAL)
                }
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(R.mipmap.navigation_back_white)
            setOnClickListener { finish() }
            val padding = dp2px(this@SbpLoginServiceSuccessActivity, 10)
            setPadding(padding, padding, padding, padding)
        }
        topBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        // The right view is added empty and GONE, so it takes no space in the bar but still exists
        // to be handed to QMUITopBarWrapper.
        val rightTextView = QMUIAlphaTextView(this@SbpLoginServiceSuccessActivity).apply {
            setTextColor(ContextCompat.getColor(this@SbpLoginServiceSuccessActivity, R.color.c11))
            text = ""
            visibility = View.GONE
            setPadding(QMUIDisplayHelper.dp2px(this@SbpLoginServiceSuccessActivity, 20), 0, QMUIDisplayHelper.dp2px(this@SbpLoginServiceSuccessActivity, 15), 0)
        }
        val rightParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT).apply { addRule(RelativeLayout.CENTER_VERTICAL) }
        rightTextView.gravity = Gravity.CENTER_VERTICAL
        rightTextView.setOnClickListener { }
        topBar.addRightView(rightTextView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // Colour lookup and status bar translucency are caught together, so a failure here is only
        // logged and the rest of setup still runs.
        try {
            topBar.setBackgroundColor(ContextCompat.getColor(this@SbpLoginServiceSuccessActivity, R.color.c1))
            QMUIStatusBarHelper.translucent(
                this@SbpLoginServiceSuccessActivity,
                ContextCompat.getColor(this@SbpLoginServiceSuccessActivity, R.color.c1)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Runs after translucency so that dark status bar icons apply on top of the translucent
        // bar.
        QMUIStatusBarHelper.setStatusBarDarkMode(this)

        QMUITopBarWrapper(backButton, titleView, rightTextView, topBar)

        val tvSubmit: TextView = findViewById(R.id.tvSubmit)
        tvSubmit.setOnClickListener {
            finish()
        }
    }

    /**
     * The activity finishes first and navigation is started afterwards from the same context. Any
     * call to finish, from either button or elsewhere, therefore triggers the route.
     */
    override fun finish() {
        super.finish()

        val postcard: Postcard = ARouterUtil.getARouter().build("/scaffold/index")
        // With FLAG_ACTIVITY_CLEAR_TOP, if the target activity is already in the task, the
        // activities above it are removed instead of a new copy being stacked.
        postcard.withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Passed to the destination as a boolean extra under the key "logout".
        postcard.withBoolean("logout", true)
        postcard.navigation(this@SbpLoginServiceSuccessActivity)
    }
}
