/*
 * Shows the account deregistration notice for the last used project and leads on to the service
 * code screen. setup inflates the layout first, then builds the custom top bar and fills the page,
 * since both look up views in that layout. The top bar gets a centred title, a back button that
 * closes the screen and a hidden right text slot, with the status bar tinted to match.
 */
package cn.welverex.sbp.ui.login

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
import cn.welverex.sbp.config.Config
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.Utils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/sbp/LoginOutServiceActivity")
class LoginOutServiceActivity : BaseActivity() {
    override fun setup() {
        setContentView(R.layout.activity_login_out_service)

        initTopBar()
        initPage()
    }

    private fun initPage() {
        // Config.lastProjectName is shown as it is; nothing here checks it for null or empty.
        findViewById<TextView>(R.id.tvProjectName).text = Config.lastProjectName
        // SpanUtils applies each setForegroundColor and setBold to the segment appended just
        // before it, so the two emphasised phrases come out bold in c4 while the surrounding text
        // uses c5.
        findViewById<TextView>(R.id.tvContent).text = SpanUtils()
            .append("本账号注销以后，将")
            .setForegroundColor(Utils.getApp().resources.getColor(R.color.c5))
            .append("关闭该项目的本App登录权限").setBold()
            .setForegroundColor(Utils.getApp().resources.getColor(R.color.c4))
            .append("，您仍可通过其他项目密码登录本App。\n该项目的电脑端其他产品账号将")
            .setForegroundColor(Utils.getApp().resources.getColor(R.color.c5))
            .append("在1-3个工作日内同步注销").setBold()
            .setForegroundColor(Utils.getApp().resources.getColor(R.color.c4))
            .append("，涉及产品中的使用信息将清空且无法恢复。")
            .setForegroundColor(Utils.getApp().resources.getColor(R.color.c5))
            .create()

        val tvSubmit = findViewById<TextView>(R.id.tvSubmit)
        // This notice screen is not finished here, so going back from the code screen returns to
        // it.
        tvSubmit.setOnClickListener {
            ARouterUtil.navigation("/sbp/SbpLoginServiceCodeActivity")
        }
    }

    private fun initTopBar() {
        val topBar = findViewById<QMUITopBarLayout>(R.id.tool_bar)
        val title = TextView(this).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            text = getString(R.string.log_out_apply_title)
            visibility = View.VISIBLE
            // A long title is held to half the screen width on one line and cut off with an
            // ellipsis at the end.
            maxWidth = getScreenWidth(this@LoginOutServiceActivity) / 2
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
            setTextColor(ContextCompat.getColor(this@LoginOutServiceActivity, R.color.c11))
        }
        topBar.setCenterView(title)

        val backLeft = QMUIAlphaImageButton(this).apply {
            layoutParams = RelativeLayout.LayoutParams(dp2px(this@LoginOutServiceActivity, 40), dp2px(this@LoginOutServiceActivity, 40)).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(R.mipmap.navigation_back_white)
            setOnClickListener {
                finish()
            }
            // 10dp padding on every side of the 40dp button leaves a 20dp area for the icon,
            // scaled with FIT_XY.
            dp2px(this@LoginOutServiceActivity, 10).let {
                setPadding(it, it, it, it)
            }
        }
        topBar.addLeftView(backLeft, cn.welverex.lzm.common.R.id.left_back_icon)

        // 右边文字
        val rightTv = QMUIAlphaTextView(this).apply {
            setTextColor(ContextCompat.getColor(this@LoginOutServiceActivity, R.color.c11))
            text = ""
            // With empty text and GONE visibility the right view takes no space, yet it still
            // occupies the top_bar_right_text id in the bar.
            visibility = View.GONE
            setPadding(QMUIDisplayHelper.dp2px(context, 20), 0, QMUIDisplayHelper.dp2px(context, 15), 0)
        }
        val right = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
        }
        rightTv.gravity = Gravity.CENTER_VERTICAL
        rightTv.setOnClickListener { }
        topBar.addRightView(rightTv, cn.welverex.lzm.common.R.id.top_bar_right_text, right)

        // A failure while colouring the bar or making the status bar translucent is printed and
        // skipped, so dark status bar mode is still applied afterward.
        try {
            topBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c1))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c1))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarDarkMode(this)

        QMUITopBarWrapper(backLeft, title, rightTv, topBar)
    }
}
