/*
 * A vertical, clickable tile made of an icon, a label and a count badge. The constructor reads
 * five styled attributes (size, icon, label, label colour and label top margin) and applies them
 * through setSrc and setImageSize. setImageSize rewrites the icon's constraints inside clIcon. At
 * runtime, bind replaces the label and icon and falls back to a fixed mipmap. setTipsCount sets
 * the badge text and visibility.
 */
package cn.welverex.sbp.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.loadPath
import cn.welverex.sbp.R
import com.qmuiteam.qmui.alpha.QMUIAlphaLinearLayout
import kotlinx.android.synthetic.main.sbp_layout_home_item.view.*

class SbpHomeItemView : QMUIAlphaLinearLayout {

    companion object {
        /**
         * This is a sentinel that tells setImageSize to leave a dimension unchanged. The
         * constructor always passes a real size.
         */
        private const val INVALID_VALUE = -1000
    }

    constructor(context: Context, attr: AttributeSet? = null) : super(context, attr) {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        isFocusable = true
        isClickable = true
        LayoutInflater.from(context).inflate(R.layout.sbp_layout_home_item, this, true)

        //初始化
        var itemWidth: Int
        var itemSrc: Int
        var itemName: String?
        var itemNameColor: Int
        var itemNameTop: Int
        context.obtainStyledAttributes(attr, R.styleable.SbpHomeItemView).apply {
            // The default of -1 means no icon, and setSrc ignores ids that are not positive.
            itemSrc = getResourceId(1, -1)
            // Without the attribute, the icon is 42dp converted to pixels, and it is applied as
            // both width and height.
            itemWidth = getDimension(0, dp2px(context, 42).toFloat()).toInt()
            itemName = getString(2)
            itemNameColor = getColor(3, ContextCompat.getColor(context, R.color.c4))
            itemNameTop = getDimension(4, 0f).toInt()
            recycle()
        }
        setSrc(itemSrc)
        setImageSize(width = itemWidth, height = itemWidth)
        tvName.text = itemName
        tvName.setTextColor(itemNameColor)
        (tvName.layoutParams as LinearLayout.LayoutParams).apply {
            topMargin = itemNameTop
            tvName.layoutParams = this
        }

    }

    /**
     * 绑定数据
     */
    fun bind(name: String?, imgPath: String?) {
        tvName.text = name ?: ""
        // A blank path shows the fallback icon at once. Otherwise the same icon serves as both
        // placeholder and error image while the path loads.
        if (imgPath.isNullOrBlank()) {
            setSrc(R.mipmap.lzm_wg_home_anquan)
            return
        }
        try {
            iv.loadPath(imgPath) {
                placeholder(R.mipmap.lzm_wg_home_anquan)
                error(R.mipmap.lzm_wg_home_anquan)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setTipsCount(count: Int, hide: Boolean = true) {
        // For example, 150 shows "99+". 0 hides the badge unless hide is false, in which case it
        // shows "0". Negative counts are shown as they are.
        tvDot.text = if (count > 99) "99+" else count.toString()
        if (count == 0 && hide)
            tvDot.visibility = View.GONE
        else
            tvDot.visibility = View.VISIBLE
    }

    // Ids of 0 or below are skipped, which leaves the current image in place.
    private fun setSrc(imageRes: Int) {
        if (imageRes > 0) {
            try {
                iv.setImageResource(imageRes)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun setImageSize(width: Int, height: Int) {
        // clone copies clIcon's current constraints, so only the icon's width and height change
        // when applyTo writes them back.
        val set = ConstraintSet()
        set.clone(clIcon)
        if (width != INVALID_VALUE) {
            set.constrainWidth(iv.id, width)
        }
        if (height != INVALID_VALUE) {
            set.constrainHeight(iv.id, height)
        }
        set.applyTo(clIcon)
    }
}
