/*
 * Shows the screen that confirms the logout service is done, and registers it under a route path
 * so it can be opened by route. setup builds the top bar by hand on the QMUI top bar layout. It
 * then wires the back button and the submit button to finish. Because finish is overridden,
 * closing the page through either button always opens the index route with the logout flag, and
 * that hands control back to the app's home.
 */
package cn.welverex.lzm.user.ui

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
import cn.welverex.lzm.user.R

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import kotlinx.android.synthetic.main.activity_login_service_success.*
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/user/LoginServiceSuccessActivity")
class LoginServiceSuccessActivity : BaseActivity() {

    override fun setup() {
        setContentView(R.layout.activity_login_service_success)
        val topBar = findViewById<QMUITopBarLayout>(R.id.tool_bar);
        // Title bar: centered bold title, back button on the left, hidden text on the right
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.log_out_success_title)
        titleView.visibility = View.VISIBLE
        // The title is capped at half the screen width, so long text is cut to one line with an
        // ellipsis. On a 1080 px wide screen the cap is 540 px.
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        topBar.setCenterView(titleView)
        val backButton = QMUIAlphaImageButton(this)
        // dp2px turns the 40 dp square into pixels for the current density, so the tap area keeps
        // its physical size on any screen.
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        backButton.setOnClickListener {
            finish()
        }
        val padding = dp2px(this, 10)
        backButton.setPadding(padding, padding, padding, padding)
        topBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)
        val rightView = QMUIAlphaTextView(this)
        rightView.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        rightView.text = ""
        // The right-side view is added with empty text and GONE, so its slot and id exist in the
        // bar but nothing shows.
        rightView.visibility = View.GONE
        rightView.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightView.gravity = Gravity.CENTER_VERTICAL
        rightView.setOnClickListener { }
        topBar.addRightView(rightView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)
        // If the color lookup or status bar tinting fails, the code only prints a stack trace and
        // setup goes on.
        try {
            topBar.setBackgroundColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c11))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c11))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // This call sits outside the try block, so it still runs when the tinting above fails.
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightView, topBar)

        // Submit and back both call the overridden finish, so either one ends at the index route.
        tvSubmit.setOnClickListener {
            finish()

        }
    }

    /**
     * Closes this screen, then opens the index route with logout set to true.
     * FLAG_ACTIVITY_CLEAR_TOP means that if the index activity is already in the task, the
     * activities above it are cleared instead of a new copy being stacked.
     */
    override fun finish() {
        super.finish()
        ARouterUtil.getARouter().build("/scaffold/index")
                .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .withBoolean("logout",true)
                .navigation(this)
    }
}
