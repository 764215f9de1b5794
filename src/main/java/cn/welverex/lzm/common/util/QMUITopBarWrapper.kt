package cn.welverex.lzm.common.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * 持有标题栏及其左侧返回按钮、标题、右侧文字，便于之后修改。
 * 三个 view 需由调用方先加到 topBar 上，这里不再添加。
 */
class QMUITopBarWrapper(
    leftBackImageButton: ImageView,
    val centerTextView: TextView,
    @JvmField val rightTextView: TextView,
    topBar: QMUITopBarLayout
) {

    /**
     * 同主构造函数，供按 topTitle、returnButton... 命名传参的调用方使用
     */
    constructor(
        topTitle: TextView,
        returnButton: ImageView,
        topBarRightMenuText: TextView,
        topBarLayout: QMUITopBarLayout
    ) : this(returnButton, topTitle, topBarRightMenuText, topBarLayout)

    /**
     * 同主构造函数，供按 backView、titleView... 命名传参的调用方使用
     */
    constructor(
        topBarLayout: QMUITopBarLayout,
        backView: ImageView,
        titleView: TextView,
        rightView: TextView
    ) : this(backView, titleView, rightView, topBarLayout)

    val leftImageView: ImageView = leftBackImageButton

    private val topBarLayout: QMUITopBarLayout = topBar

    /** replaceRightText2Image 加的图片，重复调用时复用 */
    private var rightImageView: ImageView? = null

    fun getRightTextView(): TextView = rightTextView

    /**
     * 设置并显示标题
     */
    fun resetCenterText(@StringRes textRes: Int) {
        centerTextView.setText(textRes)
        centerTextView.visibility = View.VISIBLE
    }

    /**
     * 设置并显示标题
     */
    fun resetCenterText(text: CharSequence?) {
        centerTextView.text = text
        centerTextView.visibility = View.VISIBLE
    }

    /**
     * 设置并显示右侧文字
     */
    fun resetRightText(@StringRes textRes: Int) {
        rightTextView.setText(textRes)
        rightTextView.visibility = View.VISIBLE
    }

    /**
     * 右侧文字颜色改用 ColorStateList（如按 enabled 区分的 selector）
     */
    fun resetRightTextColorState(context: Context, @ColorRes colorRes: Int) {
        ContextCompat.getColorStateList(context, colorRes)?.let {
            rightTextView.setTextColor(it)
        }
    }

    fun resetLeftImageOnClickListener(listener: View.OnClickListener) {
        leftImageView.setOnClickListener(listener)
    }

    fun setLeftImageVisibility(visibility: Int) {
        leftImageView.visibility = visibility
    }

    fun setRightTextVisibility(visibility: Int) {
        rightTextView.visibility = visibility
    }

    fun setTopBarVisibility(visibility: Int) {
        topBarLayout.visibility = visibility
    }

    /**
     * 隐藏右侧文字，在右侧显示图片按钮。再次调用时只替换图片和点击事件
     */
    fun replaceRightText2Image(context: Context, @DrawableRes iconRes: Int, listener: View.OnClickListener) {
        showRightImage(context).apply {
            setImageResource(iconRes)
            setOnClickListener(listener)
        }
    }

    /**
     * 同上，图片为 Drawable
     */
    fun replaceRightText2Image(context: Context, drawable: Drawable?, listener: View.OnClickListener) {
        showRightImage(context).apply {
            setImageDrawable(drawable)
            setOnClickListener(listener)
        }
    }

    /**
     * 隐藏左侧返回按钮，按顺序从左往右加入图片按钮
     */
    fun replaceLeftView2Images(context: Context, values: List<QMUITopBarNewImageValue>) {
        leftImageView.visibility = View.GONE
        values.forEach {
            topBarLayout.addLeftView(createImageView(context, it), it.viewId)
        }
    }

    /**
     * 隐藏右侧文字，按顺序从右往左加入图片按钮
     */
    fun replaceRightView2Images(context: Context, values: List<QMUITopBarNewImageValue>) {
        rightTextView.visibility = View.GONE
        values.forEach {
            topBarLayout.addRightView(createImageView(context, it), it.viewId)
        }
    }

    /**
     * 在已有右侧 view 的左边再加一个图片按钮
     */
    fun addRightImageView(context: Context, value: QMUITopBarNewImageValue) {
        topBarLayout.addRightView(createImageView(context, value), value.viewId)
    }

    /**
     * 在已有右侧 view 的左边加入 view，view 的 RelativeLayout.LayoutParams 会被沿用
     */
    fun addRightView(viewId: Int, view: View) {
        topBarLayout.addRightView(view, viewId)
    }

    /**
     * 移除右侧所有 view，包括右侧文字
     */
    fun clearRightView() {
        topBarLayout.removeAllRightViews()
        rightImageView = null
    }

    fun showChildViewById(viewId: Int, show: Boolean) {
        findChildViewById(viewId)?.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun findChildViewById(viewId: Int): View? = topBarLayout.findViewById(viewId)

    private fun showRightImage(context: Context): ImageView {
        rightTextView.visibility = View.GONE
        val imageView = rightImageView ?: createImageButton(context).also {
            topBarLayout.addRightView(it, View.generateViewId())
            rightImageView = it
        }
        imageView.visibility = View.VISIBLE
        return imageView
    }

    private fun createImageView(context: Context, value: QMUITopBarNewImageValue): ImageView {
        val imageView = createImageButton(context)
        val drawable = value.iconDrawable
        if (drawable != null) {
            imageView.setImageDrawable(drawable)
        } else if (value.icon != 0) {
            imageView.setImageResource(value.icon)
        }
        value.onClickListener?.let { imageView.setOnClickListener(it) }
        value.rightLongClickListener?.let { listener ->
            imageView.setOnLongClickListener {
                listener.onClick(it)
                true
            }
        }
        return imageView
    }

    /**
     * 与返回按钮同样大小：40dp 见方，四周 10dp 内边距，垂直居中
     */
    private fun createImageButton(context: Context): ImageView =
        QMUIAlphaImageButton(context).apply {
            val size = QMUIDisplayHelper.dp2px(context, 40)
            layoutParams = RelativeLayout.LayoutParams(size, size).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
            scaleType = ImageView.ScaleType.FIT_CENTER
            val padding = QMUIDisplayHelper.dp2px(context, 10)
            setPadding(padding, padding, padding, padding)
        }
}
