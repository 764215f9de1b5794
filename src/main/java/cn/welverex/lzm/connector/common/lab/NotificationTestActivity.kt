/*
 * Provides an ARouter-registered test screen that builds its top bar in code and passes typed text
 * to a push service. setup inflates the layout and creates three top-bar views: a bold title, a
 * back button and a hidden right text view. It attaches them to the QMUI top bar, colours the bar
 * and status bar, then wires the test button. The button looks up NotificationService by route on
 * each click, so a missing service only produces a failure toast.
 */
package cn.welverex.lzm.connector.common.lab

import com.alibaba.android.arouter.facade.annotation.Route

import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.common.lab.service.NotificationService

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * Other screens open this activity through ARouter using this path.
 */
@Route(path = "/connector/notificationTest")
class NotificationTestActivity : BaseActivity() {

    override fun setup() {
        // The layout must be set first, or the findViewById calls below find no views.
        setContentView(R.layout.activity_notification_test)

        val topBarLayout = findViewById<QMUITopBarLayout>(R.id.toolBar)

        val title = R.string.make_notification
        val left = cn.welverex.lzm.common.R.mipmap.navigation_back_black
        // Despite its name, this colour is used only for the right view's text; the status bar
        // takes the toolBar colour.
        val statusBar = cn.welverex.lzm.common.R.color.c1
        val toolBar = cn.welverex.lzm.common.R.color.c11

        // center
        val centerView = TextView(this).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            text = getString(title)
            visibility = View.VISIBLE
            // Limits the title to half the screen width, so a 1080 px screen allows 540 px and
            // longer titles end in an ellipsis on one line.
            maxWidth = this@NotificationTestActivity.getScreenWidth() / 2
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
        }
        topBarLayout.setCenterView(centerView)

        // left
        val leftView = QMUIAlphaImageButton(this).apply {
            layoutParams = RelativeLayout.LayoutParams(
                this@NotificationTestActivity.dp2px(40),
                this@NotificationTestActivity.dp2px(40)
            ).apply { addRule(
                RelativeLayout.CENTER_VERTICAL
            ) }
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(left)
            setOnClickListener { finish() }
            // 10 dp padding on every side of the 40 dp button leaves 20 dp for the icon, which
            // FIT_XY stretches to fill.
            this@NotificationTestActivity.dp2px(10).let { setPadding(it, it, it, it) }
        }
        topBarLayout.addLeftView(leftView, cn.welverex.lzm.common.R.id.left_back_icon)

        // right
        val rightView = QMUIAlphaTextView(this).apply {
            setTextColor(ContextCompat.getColor(this@NotificationTestActivity, statusBar))
            text = ""
            // The right view starts empty and hidden and has a no-op click listener, but it is
            // still added with its id and params and passed to QMUITopBarWrapper.
            visibility = View.GONE
            setPadding(
                QMUIDisplayHelper.dp2px(this@NotificationTestActivity, 20),
                0,
                QMUIDisplayHelper.dp2px(this@NotificationTestActivity, 15),
                0
            )
            gravity = Gravity.CENTER_VERTICAL

            setOnClickListener { }
        }
        val rightParams =
            RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ).apply { addRule(RelativeLayout.CENTER_VERTICAL) }
        topBarLayout.addRightView(rightView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // If setting the bar colour or the translucent status bar fails, the error is only
        // printed, and setup goes on to light mode and the button wiring.
        try {
            topBarLayout.setBackgroundColor(ContextCompat.getColor(this@NotificationTestActivity, toolBar))
            QMUIStatusBarHelper.translucent(
                this@NotificationTestActivity,
                ContextCompat.getColor(this@NotificationTestActivity, toolBar)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this@NotificationTestActivity)

        QMUITopBarWrapper(leftView, centerView, rightView, topBarLayout)

        findViewById<Button>(R.id.btnPushTest).setOnClickListener {
            val pushContent = findViewById<EditText>(R.id.pushContent)
            // The text is read when the button is clicked, so an empty field sends an empty string
            // to pushTest.
            val contentText = pushContent.text.toString()
            // A null result leads to the else branch, but a non-null result of another type would
            // make the cast throw instead.
            var notificationService = ARouterUtil.navigation("/push/NotificationService") as NotificationService?
            if (notificationService != null){
                notificationService.pushTest(contentText)
                // This toast confirms only that the service was found and pushTest returned.
                toast( "已成功转入推送服务处理")
            } else {
                toast("转入推送服务失败")
            }
        }
    }

}
