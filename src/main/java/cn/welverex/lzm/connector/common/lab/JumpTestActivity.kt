/*
 * Provides a lab screen where a user types a jump code, an id, a title and a URL, then hands them
 * to RouterJumpUtil.onJump. setup inflates the layout first. It then builds the top bar by hand: a
 * bold one-line title, a back button that finishes the activity, and a hidden right text view.
 * Next it tints the bar and the status bar. The button's click listener reads and trims the four
 * fields, checks that the code and id are integers, packs them into a JumpEntity and passes it to
 * the router with this activity as context.
 */
package cn.welverex.lzm.connector.common.lab

import com.alibaba.android.arouter.facade.annotation.Route

import android.util.TypedValue
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.welverex.lzm.common.data.entity.JumpEntity
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.route.RouterJumpUtil

import com.google.android.material.textfield.TextInputEditText
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * 实验室-app跳转工具
 */
@Route(path = "/connector/jumpTest")
class JumpTestActivity : BaseActivity() {


    /**
     * setContentView has to come first, since every findViewById below searches the layout it
     * inflates.
     */
    override fun setup() {
        setContentView(R.layout.activity_jump_test)

        val topbar = findViewById<QMUITopBarLayout>(R.id.topbar)

        val title = R.string.jump_test
        val leftIcon = cn.welverex.lzm.common.R.mipmap.navigation_back_black
        val titleColor = cn.welverex.lzm.common.R.color.c1
        val bgColor = cn.welverex.lzm.common.R.color.c11

        val centerView: TextView = TextView(this)
        centerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        centerView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
        centerView.text = getString(title)
        centerView.visibility = View.VISIBLE
        // A title wider than half the screen, for example over 540px on a 1080px-wide screen, is
        // cut to one line ending in an ellipsis.
        centerView.maxWidth = getScreenWidth(this) / 2
        centerView.ellipsize = TextUtils.TruncateAt.END
        centerView.maxLines = 1

        val leftBtn: QMUIAlphaImageButton = QMUIAlphaImageButton(this)
        val layoutParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40)) as RelativeLayout.LayoutParams
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
        leftBtn.layoutParams = layoutParams

        leftBtn.scaleType = ImageView.ScaleType.FIT_XY
        leftBtn.setImageResource(leftIcon)
        leftBtn.setOnClickListener { finish() }
        // Inside the 40dp square button, 10dp of padding on each side leaves 40 - 2×10 = 20dp for
        // the icon, which FIT_XY stretches to fill.
        val padding = dp2px(this, 10)
        leftBtn.setPadding(padding, padding, padding, padding)

        topbar.setCenterView(centerView)
        topbar.addLeftView(leftBtn, cn.welverex.lzm.common.R.id.left_back_icon)

        val rightTextView = QMUIAlphaTextView(this)
        rightTextView.setTextColor(
            ContextCompat.getColor(this, titleColor)
        )
        rightTextView.text = ""
        // The right view stays empty and GONE, and its click listener does nothing. It is still
        // added, so QMUITopBarWrapper receives all three views.
        rightTextView.visibility = View.GONE
        rightTextView.setPadding(
            QMUIDisplayHelper.dp2px(this, 20),
            0,
            QMUIDisplayHelper.dp2px(this, 15),
            0
        )

        val param = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        param.addRule(RelativeLayout.CENTER_VERTICAL)
        rightTextView.gravity = Gravity.CENTER_VERTICAL
        rightTextView.setOnClickListener { }

        topbar.addRightView(rightTextView, cn.welverex.lzm.common.R.id.top_bar_right_text, param)

        // 设置状态栏及顶部导航栏
        try {
            // The top bar and the translucent status bar share the same bgColor. If either call
            // throws, the stack trace is printed and setup goes on.
            topbar.setBackgroundColor(ContextCompat.getColor(this, bgColor))
            QMUIStatusBarHelper.translucent(
                this,
                ContextCompat.getColor(this, bgColor)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Light status bar mode sits outside the try, so it is applied even when coloring fails.
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(leftBtn, centerView, rightTextView, topbar)

        findViewById<Button>(R.id.btnLabJump).setOnClickListener {
            // Each field is trimmed before any check, so input made only of spaces counts as
            // empty.
            val type = findViewById<TextInputEditText>(R.id.etJumpType).text.toString().trim()

            val tvActivityId = findViewById<TextInputEditText>(R.id.etJumpId).text.toString().trim()
            val tvActivityName = findViewById<TextInputEditText>(R.id.etJumpTitle).text.toString().trim()
            val tvLinkUrl = findViewById<TextInputEditText>(R.id.enJumpUrl).text.toString().trim()

            // Only the code is required here. The title and URL may be empty, and the id has its
            // own default below.
            if (type.isEmpty()) {
                toast("跳转码不能为空")
                return@setOnClickListener
            }

            // A non-numeric or out-of-range value in the code or id field is rejected with a
            // toast. A blank id becomes 0, e.g. "" gives 0 and "12"
            // gives 12.
            val jumpType = type.toIntOrNull()
            val jumpId = if (tvActivityId.isNullOrEmpty()) 0 else tvActivityId.toIntOrNull()
            if (jumpType == null || jumpId == null) {
                toast("跳转码或ID必须为整数")
                return@setOnClickListener
            }
            // The URL and title go into the entity without checks and may be empty strings.
            val protocol = JumpEntity(
               jumpType,
                jumpId,
                tvLinkUrl,
                tvActivityName

            )

            // The router receives the code parsed again from the same trimmed text, so it equals
            // jumpType.
            protocol.let { RouterJumpUtil.onJump(this, type.toInt(), it) }
        }
    }
}
