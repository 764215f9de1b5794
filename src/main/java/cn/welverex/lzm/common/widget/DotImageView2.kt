/*
 * A ConstraintLayout that inflates an image plus a small text badge, reads the image source and
 * size from XML attributes, and pins the badge to the image's top-right corner. After the first
 * layout in which the image has a nonzero size, a one-shot global layout listener works out the
 * half-diagonal and an angle, then places the badge with a circular constraint centred on the
 * image. Size, badge text and badge size changes each clone the current ConstraintSet, edit it and
 * apply it back, so constraints not touched by that call are carried over. While pressed, the
 * whole view can optionally shrink and fade.
 */
package cn.welverex.lzm.common.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import cn.welverex.lzm.common.R
import cn.welverex.lzm.common.util.dp2px
import kotlin.math.acos
import kotlin.math.pow
import kotlin.math.sqrt

class DotImageView2 @JvmOverloads constructor(context: Context, attr: AttributeSet? = null) : ConstraintLayout(context, attr) {
    /** 按下时缩放 */
    var clickScale = false
    /** 按下时透明 */
    var clickAlpha = false

    private val tvDot: TextView by lazy { findViewById<TextView>(R.id.tvDot) }
    val iv: ImageView by lazy { findViewById<ImageView>(R.id.iv) }

    companion object {
        /**
         * Default for absent attributes: setImageSize skips any dimension equal to it, and setSrc
         * ignores it because it is not above zero.
         */
        private const val INVALID_VALUE = -1000
        private const val INVALID_VALUE_FLOAT = -1000f
    }

    init {
        layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        LayoutInflater.from(context).inflate(R.layout.dot_image_view, this, true)

        val typeArray = context.obtainStyledAttributes(attr, R.styleable.DotImageView2, 0, 0)
        val iconRes = typeArray.getResourceId(R.styleable.DotImageView2_src, INVALID_VALUE)
        val imgWidth = typeArray.getDimension(R.styleable.DotImageView2_img_width, INVALID_VALUE_FLOAT)
        val imgHeight = typeArray.getDimension(R.styleable.DotImageView2_img_height, INVALID_VALUE_FLOAT)
        typeArray.recycle()
        setImageSize(imgWidth, imgHeight)
        setSrc(iconRes)

        /* 定位Dot位置 */
        iv.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Returning before removal keeps the listener registered until a layout pass gives
                // the image a real size.
                if (iv.width == 0 || iv.height == 0) return
                iv.viewTreeObserver.removeOnGlobalLayoutListener(this)

                /* 定位Dot位置 */
                // 取图标宽度和高度的一半
                val iconHeight = iv.height / 2
                // Integer division truncates, so a 25px width gives 12.
                val iconWidth = iv.width / 2

                // 求得对角线距离
                val distance = sqrt((iconHeight).toDouble().pow(2.0) + (iconWidth).toDouble().pow(2.0))

                // 求得空出来的角度（余弦定理）
                val baseAngle = Math.toDegrees(acos((iconHeight.toDouble().pow(2.0) + distance.pow(2.0) - iconWidth.toDouble().pow(2.0)) / (2 * iconHeight * distance)))

                // 将数据设置到TextView
                val set = ConstraintSet()
                set.clone(this@DotImageView2)
                set.constrainCircle(tvDot.id, iv.id, distance.toInt(), baseAngle.toFloat())
                set.applyTo(this@DotImageView2)
            }
        })
    }

    /**
     * 设置图片资源。传入值不大于0时不做处理
     */
    fun setSrc(@DrawableRes res: Int) {
        // Non-positive ids, including the -1000 default from XML, leave the current image
        // unchanged.
        if (res > 0) {
            try {
                iv.setImageResource(res)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 设置图片 Drawable资源。
     */
    fun setDrawable(drawable: Drawable?) {
        try {
            iv.setImageDrawable(drawable)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setImageSize(imgWidth: Float, imgHeight: Float) {
        // Truncation keeps -1000f as -1000, so the unset sentinel still matches in the Int
        // overload.
        setImageSize(imgWidth.toInt(), imgHeight.toInt())
    }

    fun setImageSize(imgWidth: Int, imgHeight: Int) {
        val set = ConstraintSet()
        set.clone(this)

        // Passing -1000 for width only, for example, changes only the height and keeps the
        // existing width constraint.
        if (imgWidth != INVALID_VALUE) set.constrainWidth(iv.id, imgWidth)
        if (imgHeight != INVALID_VALUE) set.constrainHeight(iv.id, imgHeight)
        set.applyTo(this)
    }

    /**
     * 设置Dot数量
     *
     * @param hide 数量=0时，是否隐藏（INVISIBLE）
     * @param dotSize 文字大小，sp；设置后Dot宽高为WRAP_CONTENT
     */
    fun setTipsCount(count: Int, hide: Boolean = true, dotSize: Float? = null) {
        // A zero count with hide false falls through to an empty plain dot instead.
        if (count == 0 && hide) {
            tvDot.visibility = View.INVISIBLE
            return
        }
        //设置文字大小
        var s = "" //文字
        var size = 0 //大小
        var dotSize_ = 0f //大小
        when {
            // Counts above 99 show "+99" in a 12dp box with 6sp text unless dotSize is given;
            // negative counts take the else branch and show their digits.
            count > 99 -> {
                s = "+99"
                size = context.dp2px(12)
                dotSize_ = dotSize ?: 6f
            }
            count == 0 -> {
                s = ""
                size = context.dp2px(8)
                dotSize_ = dotSize ?: 8f
            }
            else -> {
                s = "$count"
                size = context.dp2px(12)
                dotSize_ = dotSize ?: 8f
            }
        }

        tvDot.textSize = dotSize_
        tvDot.text = s
        val set = ConstraintSet()
        set.clone(this)
        // A given dotSize makes the badge wrap its text; otherwise it is a fixed square of the
        // chosen dp size.
        set.constrainHeight(tvDot.id, if (dotSize != null) ViewGroup.LayoutParams.WRAP_CONTENT else size)
        set.constrainWidth(tvDot.id, if (dotSize != null) ViewGroup.LayoutParams.WRAP_CONTENT else size)
        set.applyTo(this)
        tvDot.visibility = View.VISIBLE
    }

    /**
     * 设置是否显示不带数字的Dot
     */
    fun setIsShow(isShowDot: Boolean) {
        if (isShowDot) {
            // Count 0 with hide false produces the empty 8dp dot.
            setTipsCount(0, hide = false)
        } else {
            tvDot.visibility = View.INVISIBLE
        }
    }

    fun setColor(@ColorRes res: Int) {
        try {
            tvDot.setTextColor(ContextCompat.getColor(context, res))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        // Feedback applies only when the view is enabled, clickable and focusable; releasing
        // restores scale and alpha to 1.
        if (isEnabled && isClickable && isFocusable) {
            if (clickScale) {
                val scale = ((if (pressed) 0.87 else 1.0)).toFloat()
                scaleX = scale
                scaleY = scale
            }
            if (clickAlpha) {
                alpha = ((if (pressed) 0.5 else 1.0)).toFloat()
            }
        }
    }
}
