/*
 * Shows why an account logout request could not go ahead. The caller passes a list of blocking
 * service keys through lunch, and setup reads that list back from the intent. Each key becomes a
 * numbered line through getMessage, and the joined text is shown on screen. The screen builds its
 * own top bar in code, styles the status bar, and closes itself from either the back button or the
 * submit button.
 */
package cn.welverex.lzm.user.ui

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
import cn.welverex.lzm.user.R
import cn.welverex.lzm.common.R as CommonR

import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import kotlinx.android.synthetic.main.activity_logout_service_error.*

@Route(path = "/user/LogoutServiceErrorActivity")
class LogoutServiceErrorActivity : BaseActivity() {
    companion object {
        /**
         * Opens this screen through ARouter, putting the list under the extra key "context", which
         * setup reads back with the same key. The list is cast to java.util.ArrayList, so callers
         * must pass an ArrayList instance.
         */
        fun lunch(context: Context, list: List<String>) {
            ARouterUtil.getARouter()
                    .build("/user/LogoutServiceErrorActivity")
                    .withStringArrayList("context", list as java.util.ArrayList<String>)
                    .navigation(context)
        }
    }
    override fun setup() {
        setContentView(R.layout.activity_logout_service_error)
        // Title bar: centred title, back button and a hidden right text
        val topBarLayout: QMUITopBarLayout = tool_bar
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.log_out_apply)
        titleView.visibility = View.VISIBLE
        // Caps the title at half the screen width so a long title ends with an ellipsis instead of
        // pushing into the side views.
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        topBarLayout.setCenterView(titleView)
        val backButton = QMUIAlphaImageButton(this)
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(CommonR.mipmap.navigation_back_black)
        backButton.setOnClickListener {
            finish()
        }
        val padding = dp2px(this, 10)
        backButton.setPadding(padding, padding, padding, padding)
        topBarLayout.addLeftView(backButton, CommonR.id.left_back_icon)
        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, CommonR.color.c1))
        rightText.text = ""
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener {
        }
        topBarLayout.addRightView(rightText, CommonR.id.top_bar_right_text, rightParams)
        // A failure while applying the bar or status bar colour is only printed, so setup still
        // goes on to fill in the error text.
        try {
            topBarLayout.setBackgroundColor(ContextCompat.getColor(this, CommonR.color.c11))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, CommonR.color.c11))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightText, topBarLayout)
        val content = intent.getStringArrayListExtra("context")
        var errorTxt = ""
        val listTy = mutableListOf<String>()
        listTy.add("①")
        listTy.add("②")
        listTy.add("③")
        listTy.add("④")
        // Only the first four entries get a circled marker; index counts every entry, so a fifth
        // or later entry is appended on a new line with no marker. For ["express", "meeting"] the
        // text becomes ① plus the express message, a line break, then ② plus the meeting message.
        // A null list leaves the text empty.
        var index = 0
        content?.forEach {
            // errorTxt is empty only before the first entry, since even an unknown key adds its
            // marker, so this branch always runs with index 0.
            errorTxt = if (errorTxt.isEmpty()) {
                listTy[index] + getMessage(it)
            } else {
                if (index < 4) {
                    errorTxt + "\n" + listTy[index] + getMessage(it)
                } else {
                    errorTxt + "\n" + getMessage(it)
                }
            }
            index++
        }
        tvErrorTxt.text = errorTxt
        tvSubmit.setOnClickListener {
            finish()
        }
    }

    // Maps the four known service keys to a fixed message with a leading space; any other key
    // yields an empty string, leaving only the marker on that line.
    private fun getMessage(type: String): String {
        return when (type) {
            "express" -> " 快递有未完成的订单"

            "shopping" -> " 商城有未完成的订单"

            "food" -> " 美食有未完成的订单"

            "meeting" -> " 会议室预定有未完成的订单"

            else -> ""
        }
    }

}
