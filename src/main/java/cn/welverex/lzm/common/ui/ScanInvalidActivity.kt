/*
 * Shows a screen with a message passed in by whoever launched it, and copies that message to the
 * clipboard when it is tapped. The companion's launcher navigates through ARouter to this class's
 * route path and puts the text under the "msg" key. setup reads it from the intent into mMsg,
 * which the tap listener reads later. setContentView has to run first, because both initTopBar and
 * the view lookups search the inflated layout. initTopBar builds a top bar from code: a bold
 * centered title, a back button that finishes the screen, and a right-side text view that starts
 * hidden.
 */
package cn.welverex.lzm.common.ui

import com.alibaba.android.arouter.facade.annotation.Route

import android.content.ClipData
import android.content.ClipboardManager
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

import cn.welverex.lzm.common.R
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toast

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * 扫码无效展示界面.
 */
@Route(path = "/base/ScanInvalidActivity")
class ScanInvalidActivity : BaseActivity() {

    /**
     * Stays null when the intent has no "msg" extra. The click listener reads it later, so in that
     * case a tap does nothing.
     */
    private var mMsg :String? =null

    override fun setup() {
        setContentView(R.layout.activity_scan_invalid)
        initTopBar()

        if (intent != null) {
            mMsg = intent.getStringExtra("msg")
            // A null or empty message leaves the layout's own text in tv unchanged.
            if (!TextUtils.isEmpty(mMsg)) {
                val tvView = findViewById<TextView>(R.id.tv)
                tvView.text = mMsg
            }
        }

        // The listener is attached even when no message was shown. The check inside means only a
        // non-empty message gets copied.
        findViewById<TextView>(R.id.tv).setOnClickListener(View.OnClickListener {
            if (!TextUtils.isEmpty(mMsg)) {
                copyMsg(mMsg)
            }
        })
    }

    /**
     * 复制
     *
     * @param msg
     */
    private fun copyMsg(msg: String?) {
        // The as? cast gives null if the service is not a ClipboardManager. Then nothing is copied
        // and no toast appears.
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        val clip = ClipData.newPlainText("Label", msg)
        if (clipboard != null) {
            clipboard!!.setPrimaryClip(clip)
            toast("已复制")
        }
    }


    private fun initTopBar() {
        val topBar = findViewById<QMUITopBarLayout>(R.id.toolBar)

        val context: Context = this
        val title = TextView(context)
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        title.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        title.text = getString(R.string.tip)
        title.visibility = View.VISIBLE
        // Caps the title at half the screen width; for example, a 1080 px wide screen gives 540
        // px. Together with maxLines 1 and END ellipsize, a longer title is cut off with an
        // ellipsis.
        title.maxWidth = context.getScreenWidth() / 2
        title.ellipsize = TextUtils.TruncateAt.END
        title.maxLines = 1

        topBar.setCenterView(title)

        val back = QMUIAlphaImageButton(context)
        // The button is 40 dp square with 10 dp of padding on each side, which leaves a 20 dp area
        // for the FIT_XY image.
        val btnParams = RelativeLayout.LayoutParams(context.dp2px(40), context.dp2px(40))
        btnParams.addRule(RelativeLayout.CENTER_VERTICAL)
        back.layoutParams = btnParams
        back.scaleType = ImageView.ScaleType.FIT_XY
        // 设置图片
        back.setImageResource(R.mipmap.navigation_back_black)
        back.setOnClickListener { finish() }
        val dp10 = context.dp2px(10)
        back.setPadding(dp10, dp10, dp10, dp10)
        topBar.addLeftView(back, R.id.left_back_icon)

        val topBarRightText = QMUIAlphaTextView(context)
        topBarRightText.setTextColor(ContextCompat.getColor(context, R.color.c1))
        topBarRightText.text = ""
        // The text starts empty and GONE, so only the back button and the title show.
        topBarRightText.visibility = View.GONE
        topBarRightText.setPadding(QMUIDisplayHelper.dp2px(context, 20), 0, QMUIDisplayHelper.dp2px(context, 15), 0)
        val lp = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        lp.addRule(RelativeLayout.CENTER_VERTICAL)
        topBarRightText.gravity = Gravity.CENTER_VERTICAL
        topBarRightText.setOnClickListener {

        }
        topBar.addRightView(topBarRightText, R.id.top_bar_right_text, lp)

        // 设置顶部栏的背景色
        try {
            // An exception from either call is printed and skipped, so the status bar light mode
            // and the wrapper setup below still run.
            topBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // 修改状态栏字体颜色
        QMUIStatusBarHelper.setStatusBarLightMode(this)

        QMUITopBarWrapper(back, title, topBarRightText, topBar)
    }

    companion object {

        /**
         * 启动
         *
         * @param context
         * @param msg
         */
        fun lunch(context: Context, msg: String?) {
            // This path must match the @Route annotation on this class. The message is put under
            // the same "msg" key that setup reads.
            val postcard = ARouterUtil.getARouter().build("/base/ScanInvalidActivity")
            postcard.withString("msg", msg)
            postcard.navigation(context)
        }
    }
}
