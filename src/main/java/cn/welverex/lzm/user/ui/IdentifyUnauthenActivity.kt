/*
 * Builds an identity verification screen with a hand-built top bar and a content area that
 * switches between an ID-card fragment and a business fragment. setup builds the bar, wraps its
 * three views in a QMUITopBarWrapper, creates both fragments once and shows the ID-card one first.
 * The two tab labels call selectIdCard or selectBiz. Each of these replaces the fragment in the
 * shared container and flips the selected state of both labels. Leaving through the top-bar back
 * button or the system back button looks up an OnUserAuthListener through ARouter and calls
 * onAuth(false).
 */
package cn.welverex.lzm.user.ui

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Intent
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.RelativeLayout.CENTER_VERTICAL
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.connector.user.OnUserAuthListener
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.ui.fragment.BaseAuthentionFragment
import cn.welverex.lzm.user.ui.fragment.BizAuthenFragment
import cn.welverex.lzm.user.ui.fragment.IdcardAuthenFragment

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlinx.android.synthetic.main.user_activity_identify_unauthen.*

@Route(path = "/user/IdentifyUnauthenActivity")
class IdentifyUnauthenActivity : BaseActivity() {
    // Assigned near the end of setup, after the back button, title and right text view have been
    // added to the bar.
    private lateinit var qmuiTopBarWrapper: QMUITopBarWrapper
    // Both fragments are created once in setup and reused on every tab switch. They must exist
    // before the first selectIdCard call, or the lateinit access throws.
    private lateinit var idcardFragment: BaseAuthentionFragment
    private lateinit var bizFragment: BaseAuthentionFragment

    // Logs the entry event first, then inflates the layout, since the synthetic views such as
    // titleBar and the tab labels come from that layout.
    override fun setup() {
        EventCollectUtil.onEventCount(this, "id_card_verification_funtion")
        setContentView(R.layout.user_activity_identify_unauthen)
        val mTitle = R.string.title_activity_identify
        val rightColor = R.color.c9
        val leftArrow = cn.welverex.lzm.common.R.mipmap.navigation_back_black
        val  rightText = cn.welverex.lzm.common.R.color.c1
        val topBar = titleBar
        val context=this
        val titleTextView = TextView(context)
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleTextView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleTextView.text = getString( mTitle )
        titleTextView.visibility = View.VISIBLE
        // Caps the title at half the screen width, so on a 1080 px wide screen it is at most 540
        // px and ends in an ellipsis when longer.
        titleTextView.maxWidth = context.getScreenWidth() / 2
        titleTextView.ellipsize = TextUtils.TruncateAt.END
        titleTextView.maxLines = 1
        topBar.setCenterView(titleTextView)

        val leftBackImageView = QMUIAlphaImageButton(context)
        val imgParams = RelativeLayout.LayoutParams(
            context.dp2px(40),
            context.dp2px(40)
        )
        imgParams.addRule(CENTER_VERTICAL)
        leftBackImageView.layoutParams = imgParams
        leftBackImageView.scaleType = ImageView.ScaleType.FIT_XY
        leftBackImageView.setImageResource(leftArrow)
        leftBackImageView.setOnClickListener {

            finish()
        }
        // The 10 dp padding on each side leaves a 20 dp icon inside the 40 dp button.
        val p = context.dp2px(10)
        leftBackImageView.setPadding(p, p, p, p)
        topBar!!.addLeftView(leftBackImageView, cn.welverex.lzm.common.R.id.left_back_icon)

        val rightTextView = QMUIAlphaTextView(context)
        rightTextView.setTextColor(ContextCompat.getColor(context,rightText))
        rightTextView.text=""
        // The right slot is added to the bar with empty text and stays hidden until some caller
        // sets text through the wrapper.
        rightTextView.visibility=View.GONE
        rightTextView.setPadding(
            QMUIDisplayHelper.dp2px( context, 20), 0,
            QMUIDisplayHelper.dp2px( context, 15), 0
        )

        val textParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        textParams.addRule(CENTER_VERTICAL)
        rightTextView.gravity = Gravity.CENTER_VERTICAL
        rightTextView.setOnClickListener {  }
        topBar!!.addRightView(rightTextView, cn.welverex.lzm.common.R.id.top_bar_right_text,textParams)

        // A failure while setting the bar colour or the translucent status bar is only printed, so
        // the screen still opens.
        try {
            topBar!!.setBackgroundColor(ContextCompat.getColor(this,rightColor))
            QMUIStatusBarHelper.translucent(this,ContextCompat.getColor(this,rightColor))
        } catch (e: Exception) {
            e.printStackTrace()
        }


        // Switches the status bar to light mode, which uses dark icons.
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        qmuiTopBarWrapper = QMUITopBarWrapper(leftBackImageView, titleTextView, rightTextView, topBar!!)

        // This listener replaces the one set on the same button above, so a tap closes the screen
        // and also reports a failed authentication.
        qmuiTopBarWrapper.leftImageView.setOnClickListener {
            finish()
            val listener = ARouterUtil.navigation("/discovery/UserAuthListener") as OnUserAuthListener?
            listener?.onAuth(false)
        }

        idcardFragment = IdcardAuthenFragment.newInstance()
        bizFragment = BizAuthenFragment.newInstance()

        tvIdentifyUnauthenIdcard.setOnClickListener {
            selectIdCard()
        }

        tvIdentifyUnauthenBizcard.setOnClickListener {
            selectBiz()
        }

        // Opens on the ID-card tab by default.
        selectIdCard()
    }

    private fun selectIdCard() {
        // replace removes whichever fragment is in the container and adds the ID-card one. The two
        // setSelected calls keep exactly one label highlighted.
        supportFragmentManager.beginTransaction().replace(R.id.flIdentifyUnauthenContent, idcardFragment).commit()
        tvIdentifyUnauthenIdcard.isSelected = true
        tvIdentifyUnauthenBizcard.isSelected = false
    }

    private fun selectBiz() {
        supportFragmentManager.beginTransaction().replace(R.id.flIdentifyUnauthenContent, bizFragment).commit()
        tvIdentifyUnauthenIdcard.isSelected = false
        tvIdentifyUnauthenBizcard.isSelected = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    // The system back path sends the same onAuth(false) report as the top-bar back button, after
    // the default back handling.
    override fun onBackPressed() {
        super.onBackPressed()
        val listener = ARouterUtil.navigation("/discovery/UserAuthListener") as OnUserAuthListener?
        listener?.onAuth(false)
    }
}
