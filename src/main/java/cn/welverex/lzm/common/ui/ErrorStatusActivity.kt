/*
 * Error status page reached through the ARouter path /base/ErrorStatusActivity. setup() inflates
 * the layout, builds the top bar by hand with a bold title, a back button that finishes the
 * activity and a hidden right text, and then styles the status bar. Last, it picks the status
 * image and tip from the intent's "net_response_code" extra.
 */
package cn.welverex.lzm.common.ui

import com.alibaba.android.arouter.facade.annotation.Route

import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.welverex.lzm.common.R
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * 异常状态页
 *
 */
@Route(path = "/base/ErrorStatusActivity")
class ErrorStatusActivity : BaseActivity() {

    private var statusCode = 0

    override fun setup() {
        setContentView(R.layout.activity_error_status)
        val toolBar = findViewById<QMUITopBarLayout>(R.id.toolBar)
        val title = R.string.title_error_page
        val leftDrawable = R.mipmap.navigation_back_black
        val textColor = R.color.c1
        val bgColor = R.color.c11
        val mContext = this

        val mTitleTv = TextView(mContext)
        mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        mTitleTv.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        mTitleTv.text = getString(title)
        mTitleTv.visibility = View.VISIBLE
        // Capped at half the screen width and one line, a long title ends with an ellipsis instead
        // of pushing into the side views.
        mTitleTv.maxWidth = getScreenWidth(mContext) / 2
        mTitleTv.ellipsize = TextUtils.TruncateAt.END
        mTitleTv.maxLines = 1
        toolBar.setCenterView(mTitleTv)

        val mLeftBackImageView = QMUIAlphaImageButton(mContext)
        // A 40 dp square button with 10 dp padding on every side leaves a 20 dp icon area, and
        // FIT_XY stretches the image to fill it.
        val params1 = RelativeLayout.LayoutParams(mContext.dp2px(40), mContext.dp2px(40))
        params1.addRule(RelativeLayout.CENTER_VERTICAL)
        mLeftBackImageView.layoutParams = params1
        mLeftBackImageView.scaleType = ImageView.ScaleType.FIT_XY
        mLeftBackImageView.setImageResource(leftDrawable)
        mLeftBackImageView.setOnClickListener { finish() }
        val padding = mContext.dp2px( 10)
        mLeftBackImageView.setPadding(padding, padding, padding, padding)
        toolBar.addLeftView(mLeftBackImageView, R.id.left_back_icon)

        val mRightTextIb = QMUIAlphaTextView(mContext)
        mRightTextIb.setTextColor(ContextCompat.getColor(mContext, textColor))
        mRightTextIb.text = ""
        // Hidden, with empty text and an empty click handler, it still takes the
        // top_bar_right_text id in the bar.
        mRightTextIb.visibility = View.GONE
        mRightTextIb.setPadding(QMUIDisplayHelper.dp2px(mContext, 20), 0, QMUIDisplayHelper.dp2px(mContext, 15), 0)
        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        params.addRule(RelativeLayout.CENTER_VERTICAL)
        mRightTextIb.gravity = Gravity.CENTER_VERTICAL
        mRightTextIb.setOnClickListener {
        }
        toolBar.addRightView(mRightTextIb, R.id.top_bar_right_text, params)

        // If the color lookup or the translucent call throws, the stack trace is printed and setup
        // goes on with the bar's default styling.
        try {
            toolBar.setBackgroundColor(ContextCompat.getColor(this, bgColor))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, bgColor))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // This runs outside the try, so light mode is set even when the color step throws.
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(
                leftBackImageButton = mLeftBackImageView,
                centerTextView = mTitleTv,
                rightTextView = mRightTextIb,
                topBar = toolBar
        )


        // A missing extra falls back to 8 and is treated the same as an explicit 8.
        statusCode = intent.getIntExtra("net_response_code", 8)
        // Only 8 and 10 change the image and tip; any other code leaves what activity_error_status
        // shows by default.
        when (statusCode) {
            8 -> {
                val ivStatus = findViewById<ImageView>(R.id.ivStatus)
                ivStatus.setImageResource(R.mipmap.img_resource_not_found)
                val tvStatusTip = findViewById<TextView>(R.id.tvStatusTip)
                tvStatusTip.text = "该内容飞到太空外了，看看其它内容吧"
            }
            10 -> {
                val ivStatus = findViewById<ImageView>(R.id.ivStatus)
                ivStatus.setImageResource(R.mipmap.img_server_maintain)
                val tvStatusTip = findViewById<TextView>(R.id.tvStatusTip)
                tvStatusTip.text = "服务暂不可用，请稍后重试"
            }
        }
    }
}
