/*
 * Shows the NFC automatic check-in screen, which is registered under a router path, and builds its
 * top bar in code once the layout is inflated. initTitleBar puts three things into the bar: a bold
 * centered title, a back button that finishes the activity, and a hidden empty text view on the
 * right. It then colors the bar and the status bar and returns these views bundled in a wrapper,
 * which setup does not keep.
 */
package cn.welverex.sbp.ui.setting

import android.content.Context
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

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/sbp/NfcNoticeAty")
class NfcNoticeAty : BaseActivity() {

    companion object {
        fun lunch(context: Context) {
            ARouterUtil.navigation(context, "/sbp/NfcNoticeAty")
        }
    }

    override fun setup() {
        // Must run before initTitleBar, because the titleBar lookup there only finds the view once
        // this layout is set.
        setContentView(R.layout.sbp_activity_nfc_notice)
        initTitleBar()
    }

    private fun initTitleBar(): QMUITopBarWrapper? {
        val titleBar = findViewById<QMUITopBarLayout>(R.id.titleBar)
        val title = TextView(this@NfcNoticeAty)
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        title.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        title.text = getString(R.string.nfc_automatic_check_in)
        title.visibility = View.VISIBLE

        // 标题最多占屏幕一半宽度，超出部分省略
        title.maxWidth = getScreenWidth(this@NfcNoticeAty) / 2
        title.ellipsize = TextUtils.TruncateAt.END
        title.maxLines = 1

        title.setTextColor(ContextCompat.getColor(this@NfcNoticeAty, R.color.c11))
        titleBar.setCenterView(title)
        val btBack = QMUIAlphaImageButton(this@NfcNoticeAty)
        // The back button is a fixed 40dp square, and with 10dp padding on each side, FIT_XY
        // stretches the icon into the remaining 20dp by 20dp.
        val backButtonLayoutParams = RelativeLayout.LayoutParams(dp2px(this@NfcNoticeAty, 40), dp2px(this@NfcNoticeAty, 40))
        backButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
        btBack.layoutParams = backButtonLayoutParams
        btBack.scaleType = ImageView.ScaleType.FIT_XY
        btBack.setImageResource(R.mipmap.navigation_back_white)
        btBack.setOnClickListener { finish() }
        val padding = dp2px(this@NfcNoticeAty, 10)
        btBack.setPadding(padding, padding, padding, padding)
        titleBar.addLeftView(btBack, cn.welverex.lzm.common.R.id.left_back_icon)
        val more = QMUIAlphaTextView(this@NfcNoticeAty)
        more.setTextColor(ContextCompat.getColor(this@NfcNoticeAty, R.color.c11))
        more.text = ""
        // GONE with empty text, so the right view takes no room in the bar until it is made
        // visible.
        more.visibility = View.GONE
        more.setPadding(QMUIDisplayHelper.dp2px(this@NfcNoticeAty, 20), 0, QMUIDisplayHelper.dp2px(this@NfcNoticeAty, 15), 0)
        val moreLayoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        )
        moreLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
        more.gravity = Gravity.CENTER_VERTICAL
        more.setOnClickListener { }
        titleBar.addRightView(more, cn.welverex.lzm.common.R.id.top_bar_right_text, moreLayoutParams)
        // A failure while coloring the bar or making the status bar translucent is only printed,
        // and the method still goes on to set dark mode and return the wrapper.
        try {
            titleBar.setBackgroundColor(ContextCompat.getColor(this@NfcNoticeAty, R.color.c1))
            QMUIStatusBarHelper.translucent(this@NfcNoticeAty, ContextCompat.getColor(this@NfcNoticeAty, R.color.c1))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // 状态栏字体颜色
        QMUIStatusBarHelper.setStatusBarDarkMode(this@NfcNoticeAty)
        // The wrapper takes the back button, title, right view and bar in that order.
        val mWrapper = QMUITopBarWrapper(btBack, title, more, titleBar)
        return mWrapper
    }
}
