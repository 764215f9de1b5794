/*
 * Builds a test screen that gathers share parameters from text fields and a radio group and opens
 * ShareDialog with them. setup inflates the layout, then builds the top bar by hand: a bold
 * one-line centered title, a back button that finishes the activity, and a hidden right text
 * button. It then colors the bar and status bar and passes the three views to QMUITopBarWrapper.
 * Clicking the share button reads every field at click time, maps the checked radio button to a
 * numeric share type and shows the dialog.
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
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.common.dialog.ShareDialog
import com.google.android.material.textfield.TextInputEditText
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * Registered with ARouter under this path, so other modules can open the screen by path string
 * instead of by class.
 */
@Route(path = "/connector/shareTest")
class ShareTestActivity : BaseActivity() {
    override fun setup() {
        // The layout has to be set before the findViewById calls below, which look up views in it.
        setContentView(R.layout.activity_share_test)

        // 标题栏：居中标题、左侧返回按钮、隐藏的右侧文字按钮
        val toolBar = findViewById<QMUITopBarLayout>(R.id.toolBar)
        val titleView = TextView(this).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            text = getString(R.string.share_test)
            visibility = View.VISIBLE
            // The title may take at most half the screen width and is cut with an ellipsis after
            // one line, e.g. 540 px on a 1080 px wide screen.
            maxWidth = getScreenWidth(this@ShareTestActivity) / 2
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
        }
        toolBar.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(this).apply {
            // A 40dp square with 10dp padding on each side leaves a 20dp area, and FIT_XY
            // stretches the icon to fill exactly that area.
            layoutParams = RelativeLayout.LayoutParams(
                dp2px(this@ShareTestActivity, 40),
                dp2px(this@ShareTestActivity, 40)
            ).apply { addRule(RelativeLayout.CENTER_VERTICAL) }
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
            setOnClickListener { finish() }
            val padding = dp2px(this@ShareTestActivity, 10)
            setPadding(padding, padding, padding, padding)
        }
        toolBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        val rightTextView = QMUIAlphaTextView(this).apply {
            setTextColor(ContextCompat.getColor(this@ShareTestActivity, cn.welverex.lzm.common.R.color.c1))
            text = ""
            // Empty and GONE, so the right slot takes no space; its click listener below does
            // nothing.
            visibility = View.GONE
            setPadding(
                QMUIDisplayHelper.dp2px(this@ShareTestActivity, 20),
                0,
                QMUIDisplayHelper.dp2px(this@ShareTestActivity, 15),
                0
            )
        }
        val rightParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightTextView.gravity = Gravity.CENTER_VERTICAL
        rightTextView.setOnClickListener { }
        toolBar.addRightView(rightTextView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // If a color lookup or the translucent call throws, the trace is printed and setup goes on
        // with the default colors.
        try {
            toolBar.setBackgroundColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c11))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c11))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Runs outside the try, so dark status bar icons are requested even when the coloring
        // above failed.
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightTextView, toolBar)

        // The share ID falls back to 0 when its field is empty or not an integer, e.g. "42" gives
        // 42 while "" or "12a" gives 0.
        findViewById<Button>(R.id.btnLabShare).setOnClickListener {
            //分享测试
            ShareDialog.Builder(this)
                .setTitle(findViewById<TextInputEditText>(R.id.etTitle).text.toString())
                .setImgUrl(findViewById<TextInputEditText>(R.id.etImagePath).text.toString())
                .setUrl(findViewById<TextInputEditText>(R.id.etShareURL).text.toString())
                .setId(
                    if (findViewById<TextInputEditText>(R.id.etShareId).text.toString().isEmpty()) 0
                    else findViewById<TextInputEditText>(R.id.etShareId).text.toString().toIntOrNull() ?: 0
                )
                .apply {
                    // With nothing checked (-1) only a toast is raised and setShareType is not
                    // called, yet create().show() still runs.
                    when (findViewById<RadioGroup>(R.id.rgShareType).checkedRadioButtonId) {
                        -1 -> {
                            TipManager.showToast(this@ShareTestActivity, "")
                        }
                        // Radio buttons map in listed order to share types 1 through 10; an
                        // unknown checked id leaves the type unset.
                        R.id.rbGoodsDetail -> {
                            setShareType(1)
                        }
                        R.id.rbShopDetail -> {
                            setShareType(2)
                        }
                        R.id.rbNews -> {
                            setShareType(3)
                        }
                        R.id.rbActivity -> {
                            setShareType(4)
                        }
                        R.id.rbAnxiety -> {
                            setShareType(5)
                        }
                        R.id.rbH5 -> {
                            setShareType(6)
                        }
                        R.id.rbPlatformService -> {
                            setShareType(7)
                        }
                        R.id.rbNewsDetail -> {
                            setShareType(8)
                        }
                        R.id.rbIntegralGoodsDetail -> {
                            setShareType(9)
                        }
                        R.id.rbIntegralTreasureGoodsDetail -> {
                            setShareType(10)
                        }
                        else -> {
                        }
                    }
                }.create().show()
        }
    }
}
