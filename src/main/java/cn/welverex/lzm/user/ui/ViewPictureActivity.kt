/*
 * Shows one image full-screen, opened by route with an image path and an integer index. setup
 * inflates the layout, then builds the title bar and adds an ImageByPhotoViewFragment into the
 * image container. The container fades as the image is dragged and closes the screen when the
 * image is released. The back button only closes the screen. The delete button posts an EventBus
 * event carrying the index before closing. setTitleBar must run after setContentView because it
 * looks up views from the inflated layout.
 */
package cn.welverex.lzm.user.ui

import com.alibaba.android.arouter.facade.annotation.Route
import android.annotation.SuppressLint
import android.graphics.Typeface
import android.net.Uri
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.fragment.ImageByPhotoViewFragment
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.widget.DragChangedListener
import cn.welverex.lzm.connector.event.BaseEvent
import cn.welverex.lzm.user.R

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import org.greenrobot.eventbus.EventBus

/**
 * 查看大图界面
 *
 */
@Route(path = "/user/ViewPictureActivity")
class ViewPictureActivity : BaseActivity() {

    /**
     * These keys are shared by lunch, which writes the extras, and setup, which reads them back.
     */
    companion object {

        private const val PATH_KEY = "path"
        private const val CLICK_KEY = "click"

        /**
         * If the fragment is not attached to an activity, nothing is launched. A null path still
         * navigates, but setup then skips all of its work.
         */
        fun lunch(fragment: Fragment, path: String?, clickKey: Int) {
            fragment.activity?.let {
                ARouterUtil.getARouter().build("/user/ViewPictureActivity")
                    .withInt(CLICK_KEY, clickKey)
                    .withString(PATH_KEY, path)
                    .navigation(it)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun setup() {
        setContentView(R.layout.user_activity_view_picture)

        // Without a path extra, only the layout is shown: no title bar setup and no image
        // fragment.
        intent?.getStringExtra(PATH_KEY)?.let { path ->

            val clickPosition = intent.getIntExtra(CLICK_KEY, 0)
            setTitleBar(clickPosition)

            supportFragmentManager.beginTransaction()
                    .add(R.id.flIdentifyImage, ImageByPhotoViewFragment.newInstance(Uri.parse(path), false, object : DragChangedListener() {
                        override fun onViewPositionChanged(changedView: View?, scale: Float) {
                            val layout = findViewById<FrameLayout>(R.id.flIdentifyImage)
                            // The drag scale is used directly as the container's opacity, so the
                            // backdrop fades as the image is pulled away.
                            layout.alpha = scale
                        }

                        override fun onViewReleased(): Boolean {
                            val layout = findViewById<FrameLayout>(R.id.flIdentifyImage)
                            // The container is hidden before finish so the image does not flash
                            // back into place during the exit.
                            layout.visibility = View.INVISIBLE
                            finish()
                            return true
                        }
                    }))
                    .commit()
        }
    }

    /**
     * 设置 TitleBar
     */
    private fun setTitleBar(click: Int) {
        val titleBar = findViewById<QMUITopBarLayout>(R.id.titleBar)
        val left_back_icon = R.mipmap.navigation_back_white
        val statusBarColor = R.color.bg_iew_picture_title_bar
        val deleteText = R.string.delete
        val textColor = cn.welverex.lzm.common.R.color.c1
        // Left Title
        val leftLayout = TextView(this).apply {
            textSize = 18F
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            text = ""
            visibility = View.GONE
            // Caps the title at half the screen width; for example, a 1080 px screen gives 540 px
            // before ellipsizing.
            maxWidth = context.getScreenWidth() / 2
            ellipsize = TextUtils.TruncateAt.END //  文本过长可省略...
            maxLines = 1 //  设置文本为单行文本
        }
        // This view goes in the centre slot but stays GONE with empty text, so no title is shown.
        titleBar.setCenterView(leftLayout)
        // Left Back Icon
        val backButton = QMUIAlphaImageButton(this).apply {
            // A 40 dp square with 10 dp padding on each side leaves a 20 dp area for the icon.
            val backIconSize = context.dp2px(40)
            val lpLeft = RelativeLayout.LayoutParams(backIconSize, backIconSize)
            lpLeft.addRule(RelativeLayout.CENTER_VERTICAL)
            layoutParams = lpLeft
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(left_back_icon)
            // Back only finishes the screen; no delete event is posted.
            setOnClickListener { finish() }
            val padding = context.dp2px(10)
            setPadding(padding, padding, padding, padding)
        }
        titleBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        // Right Title
        val rightButton = QMUIAlphaTextView(this).apply {
            setTextColor(ContextCompat.getColor(context, textColor))
            text = getString(deleteText)
            visibility = View.VISIBLE
            setPadding(QMUIDisplayHelper.dp2px(context, 20), 0, QMUIDisplayHelper.dp2px(context, 15), 0)
        }
        // Full bar height makes the whole height of the delete button tappable, with its text
        // centred vertically.
        val rlLayoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        rlLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightButton.gravity = Gravity.CENTER_VERTICAL
        rightButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Sends the index received in the intent so a subscriber can tell which image to
                // remove, then closes the screen.
                EventBus.getDefault().post(BaseEvent<Int>("user/viewPictureActionDeleteImg", click))
                finish()
            }
        })
        titleBar.addRightView(rightButton, cn.welverex.lzm.common.R.id.top_bar_right_text, rlLayoutParams)

        try {
            // A failed colour lookup or translucent call is only printed, so the screen still
            // opens with the default bar styling.
            titleBar.setBackgroundColor(ContextCompat.getColor(this, statusBarColor))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, statusBarColor))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarDarkMode(this)

        // These settings run after the bar is built: they add a leading delete icon 5 dp from the
        // text and set the text colour to white.
        val rightTextView = QMUITopBarWrapper(backButton, leftLayout, rightButton, titleBar).rightTextView
        rightTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.user_info_identify_delete_icon), null, null, null)
        rightTextView.compoundDrawablePadding = QMUIDisplayHelper.dp2px(this, 5)
        rightTextView.setTextColor(ContextCompat.getColor(this, R.color.white))
    }
}
