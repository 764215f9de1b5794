package cn.welverex.lzm.user.ui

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

import cn.welverex.lzm.common.connector.IModuleInfoProvider
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.AppUtils
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.user.R
import cn.welverex.lzm.common.R as CommonR

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import java.util.Calendar
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/user/about")
class AboutActivity : BaseActivity() {

    private  var clickTime: Long = 0L  //第一次点击的时间
    /**
     * Stays 6 unless the version provider is found, and then follows the debug flag (see below).
     */
    private var labClickCount = 6
    private  var userClickCount: Int = 0 //用户点击的次数
    override fun setup() {
        setContentView(R.layout.activity_about)
        // Title bar: bold centered title, back button on the left, hidden text button on the right
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.title_activity_about_app)
        titleView.visibility = View.VISIBLE
        // Caps the title at half the screen width, so a long title ends in an ellipsis instead of
        // pushing into the side buttons.
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        topBar.setCenterView(titleView)
        val backButton = QMUIAlphaImageButton(this)
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(CommonR.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val padding = dp2px(this, 10)
        backButton.setPadding(padding, padding, padding, padding)
        topBar.addLeftView(backButton, CommonR.id.left_back_icon)
        // QMUITopBarWrapper below takes a right view, so one is built here with empty text and
        // GONE visibility; it takes no space and shows nothing.
        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, CommonR.color.c1))
        rightText.text = ""
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        topBar.addRightView(rightText, CommonR.id.top_bar_right_text, rightParams)
        // If the color lookup or the translucent call throws, the error is only printed, and setup
        // goes on to the light status bar, footer and version.
        try {
            topBar.setBackgroundColor(ContextCompat.getColor(this, CommonR.color.c11))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, CommonR.color.c11))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightText, topBar)
        // The year comes from the device clock and default time zone each time setup runs, so the
        // footer needs no yearly edit.
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val tvTime = findViewById<TextView>(R.id.tvTime)
        tvTime.text = "© $year 样例集团"
        // The nullable cast lets a missing service give null. In that case the version text keeps
        // its layout value and labClickCount stays 6.
        val provider = ARouterUtil.navigation("/common_service/app_version_service") as IModuleInfoProvider?
        if (provider != null) {
            val entity = provider.readModuleInfo()
            val tvVersion = findViewById<TextView>(R.id.tv_version)
            tvVersion.text = "当前版本:${entity.verName}"
            // Debug builds get 6 and other builds get 20.
            labClickCount = if (entity.debug){
                6
            }else{
                20
            }
        }
        AppUtils.jump2Lab(findViewById<ImageView>(R.id.iv_about_logo))
    }



}
