/*
 * Builds an activity's top bar from three views and returns them in a QMUITopBarWrapper so the
 * caller can change them later. The centered title is bold, the left back button finishes the
 * activity, and the right text button forwards clicks to a callback. After adding the views, the
 * builders color the bar and status bar and may add status-bar padding. The two builders differ
 * only in where the title text comes from, and the String overload delegates to the text-based
 * one. Two more helpers hide the keyboard when a press lands outside an EditText, and swap the
 * form fragment tagged "FormDetailFragment" for a new one.
 */
package cn.welverex.sbp.utils

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.addStatusBarTopPadding
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.sbp.R

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * The title comes from a string resource; a null centerTextRes leaves the title GONE but still
 * installed as the center view, and a null rightTextRes does the same for the right button.
 */
fun BaseActivity.initSbpBar(titleBar: QMUITopBarLayout, centerTextRes: Int? = null, rightTextRes: Int? = null, useMultipleStatusLayout: Boolean = false, rightTextClick: ((View) -> Unit) = {}): QMUITopBarWrapper {
    val context = this
    val titleTv = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        when (centerTextRes) {
            null -> {
                text = ""
                visibility = View.GONE
            }
            else -> {
                text = getString(centerTextRes)
                visibility = View.VISIBLE
            }
        }
        // Long titles stay on one line and are cut with an ellipsis at half the screen width, for
        // example 540px on a 1080px-wide screen.
        maxWidth = getScreenWidth(context) / 2
        ellipsize = TextUtils.TruncateAt.END
        maxLines = 1
        setTextColor(ContextCompat.getColor(context, R.color.c11))
    }
    titleBar.setCenterView(titleTv)
    val leftBackImg = QMUIAlphaImageButton(context).apply {
        // The button is a 40dp square with 10dp padding on every side, so the FIT_XY icon is
        // stretched over the remaining 20dp.
        layoutParams = RelativeLayout.LayoutParams(dp2px(context, 40), dp2px(context, 40)).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
        }
        scaleType = ImageView.ScaleType.FIT_XY
        setImageResource(R.mipmap.navigation_back_white)
        setOnClickListener {
            finish()
        }
        val padding = dp2px(context, 10)
        setPadding(padding, padding, padding, padding)
    }
    titleBar.addLeftView(leftBackImg, cn.welverex.lzm.common.R.id.left_back_icon)

    val button = QMUIAlphaTextView(context).apply {
        setTextColor(ContextCompat.getColor(context, R.color.c11))
        when (rightTextRes) {
            null -> {
                text = ""
                visibility = View.GONE
            }
            else -> {
                text = getString(rightTextRes)
                visibility = View.VISIBLE
            }
        }
        // The button gets 20dp of left and 15dp of right padding and fills the bar's height, so
        // CENTER_VERTICAL gravity keeps the text mid-bar.
        setPadding(QMUIDisplayHelper.dp2px(context, 20), 0, QMUIDisplayHelper.dp2px(context,15), 0)
        gravity = Gravity.CENTER_VERTICAL
        // The listener is set even when the button is hidden; the default callback does nothing.
        setOnClickListener { rightTextClick(it) }
    }
    val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
        addRule(RelativeLayout.CENTER_VERTICAL)
    }
    titleBar.addRightView(button, cn.welverex.lzm.common.R.id.top_bar_right_text, params)
    // A failed color lookup or status-bar call is only printed, so the views are still added and
    // returned.
    try {
        titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c1)) //标题栏背景颜色
        QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c1)) //状态栏颜色
    } catch (e: Exception) {
        e.printStackTrace()
    }
    // This runs after the colored translucent call and adds top padding equal to the status bar
    // height, so the bar sits below it.
    if (useMultipleStatusLayout) {
        titleBar.addStatusBarTopPadding()
        QMUIStatusBarHelper.translucent(this)
    }
    // Dark mode is set on every call, whatever the flag is.
    QMUIStatusBarHelper.setStatusBarDarkMode(this) // 深色模式
    return QMUITopBarWrapper(leftBackImg, titleTv, button, titleBar)
}

/**
 * Same steps as initSbpBar, but the title text is used as given; the default "" yields a visible
 * empty title, and only null hides it.
 */
fun BaseActivity.initStrSbpBar(titleBar: QMUITopBarLayout, centerTextRes: String? = "", rightTextRes: Int? = null, useMultipleStatusLayout: Boolean = false, rightTextClick: ((View) -> Unit) = {}): QMUITopBarWrapper {
    val context = this
    val titleTv = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        when (centerTextRes) {
            null -> {
                text = ""
                visibility = View.GONE
            }
            else -> {
                text = centerTextRes
                visibility = View.VISIBLE
            }
        }
        maxWidth = getScreenWidth(context) / 2
        ellipsize = TextUtils.TruncateAt.END
        maxLines = 1
        setTextColor(ContextCompat.getColor(context, R.color.c11))
    }
    titleBar.setCenterView(titleTv)
    val leftBackImg = QMUIAlphaImageButton(context).apply {
        layoutParams = RelativeLayout.LayoutParams(dp2px(context, 40), dp2px(context, 40)).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
        }
        scaleType = ImageView.ScaleType.FIT_XY
        setImageResource(R.mipmap.navigation_back_white)
        setOnClickListener {
            finish()
        }
        val padding = dp2px(context, 10)
        setPadding(padding, padding, padding, padding)
    }
    titleBar.addLeftView(leftBackImg, cn.welverex.lzm.common.R.id.left_back_icon)

    val button = QMUIAlphaTextView(context).apply {
        setTextColor(ContextCompat.getColor(context, R.color.c11))
        when (rightTextRes) {
            null -> {
                text = ""
                visibility = View.GONE
            }
            else -> {
                text = getString(rightTextRes)
                visibility = View.VISIBLE
            }
        }
        setPadding(QMUIDisplayHelper.dp2px(context, 20), 0, QMUIDisplayHelper.dp2px(context,15), 0)
        gravity = Gravity.CENTER_VERTICAL
        setOnClickListener { rightTextClick(it) }
    }
    val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
        addRule(RelativeLayout.CENTER_VERTICAL)
    }
    titleBar.addRightView(button, cn.welverex.lzm.common.R.id.top_bar_right_text, params)
    try {
        titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c1)) //标题栏背景颜色
        QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c1)) //状态栏颜色
    } catch (e: Exception) {
        e.printStackTrace()
    }
    if (useMultipleStatusLayout) {
        titleBar.addStatusBarTopPadding()
        QMUIStatusBarHelper.translucent(this)
    }
    QMUIStatusBarHelper.setStatusBarDarkMode(this) // 深色模式
    return QMUITopBarWrapper(leftBackImg, titleTv, button, titleBar)
}

/**
 * initSbpBar with the title given as text.
 */
fun BaseActivity.initSbpBar(titleBar: QMUITopBarLayout, centerText: String?, rightTextRes: Int? = null, useMultipleStatusLayout: Boolean = false, rightTextClick: ((View) -> Unit) = {}): QMUITopBarWrapper =
    initStrSbpBar(titleBar, centerText, rightTextRes, useMultipleStatusLayout, rightTextClick)

/**
 * Acts only on ACTION_DOWN with a non-null EditText; any other view or action returns without
 * effect, and exceptions are only printed.
 */
fun BaseActivity.clearEditTextFocus(event: MotionEvent, view: View?, block: (() -> Unit) = {}) {
    if (event.action != MotionEvent.ACTION_DOWN) return
    if (view == null) return
    try {
        if (view is EditText) {
            // Bounds come from the view's window position plus its size; at location (0, 200) a
            // 300x50 field spans x 0..300 and y 200..250.
            val location = intArrayOf(0, 0)
            view.getLocationInWindow(location)
            val left = location[0]
            val top = location[1]
            val right = left + view.width
            val bottom = top + view.height
            // 点击的是输入框区域，保留点击EditText的事件
            when {
                // A press inside the field's bounds is left alone so the EditText keeps handling
                // it; anything outside hides the keyboard and then runs block.
                event.rawX >= left && event.rawX <= right && event.y >= top && event.rawY <= bottom -> {
                }
                else -> {
                    closeInput()
                    block()
                }
            }
        }
    } catch (e: java.lang.Exception) {
        e.printStackTrace()
    }
}

/**
 * Replaces whatever fragment is tagged "FormDetailFragment" in the container with a form built
 * from getContent's text.
 */
fun FragmentManager.showDetailForm(context: Context, containerId: Int, bgRes: Int, getContent: () -> String) {
    // 清楚复页面上已经存在的
    val detail = findFragmentByTag("FormDetailFragment")
    var transaction = beginTransaction()
    if (detail != null) {
        transaction.remove(detail)
        // The removal is committed synchronously so it is done before the new add, and a fresh
        // transaction is started because a transaction can be committed only once.
        transaction.commitNowAllowingStateLoss()
        transaction = beginTransaction()
    }
    val content = getContent()
    // Blank content returns here, after the old form was already removed, so the container is left
    // without a form.
    if (content.isNullOrBlank()) {
        return
    }

    // The form is obtained by route path, with the content, background resource and display flags
    // passed as arguments.
    val form = ARouterUtil.getARouter().build("/ts/FormRecordDetailFragment")
        .withSerializable("form_record_content", content)
        .withBoolean("form_over_scroll_mode", true)
        .withBoolean("form_record_content_bg_transparent", false)
        .withInt("form_background_color", bgRes)
        .withBoolean("form_record_content_has_divider_item", false)
        .withBoolean("form_record_content_filter_empty_value", true)
        .navigation(context)
    // navigation may return a non-Fragment; only a Fragment is added, under the same tag so the
    // next call finds and removes it.
    if (form is Fragment) {
        transaction.add(containerId, form, "FormDetailFragment")
        transaction.commitAllowingStateLoss()
    }

}
