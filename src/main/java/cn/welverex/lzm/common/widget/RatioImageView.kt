/*
 * Sizes an image view so that one side follows the other through a height-to-width ratio, which is
 * read from XML attributes or set in code. onMeasure uses the reference setting to decide which
 * side is given and derives the other side from it, rounding to the nearest pixel.
 */
package cn.welverex.lzm.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatImageView

import cn.welverex.lzm.common.R

class RatioImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    companion object {
        private const val REF_WIDTH: Int = 0
        private const val REF_HEIGHT: Int = 1
    }

    private var ratio: Float = 0f // 高度:宽度的比例
    private var reference: Int = 0 // 参照物，0为参照宽度，1为参照高度

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView)
        ratio = typedArray.getFloat(R.styleable.RatioImageView_ratio, 0.0f)
        reference = typedArray.getInt(R.styleable.RatioImageView_reference, 0)
        typedArray.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val specModeWidth = MeasureSpec.getMode(widthMeasureSpec)
        val specSizeWidth = MeasureSpec.getSize(widthMeasureSpec)
        val specModeHeight = MeasureSpec.getMode(heightMeasureSpec)
        val specSizeHeight = MeasureSpec.getSize(heightMeasureSpec)

        // Any reference value other than 0 or 1 falls back to ordinary image measuring. The given
        // side's spec size is used as-is, whatever its measure mode.
        when (reference) {
            REF_WIDTH -> {
                // 如果参照宽度，则重新设定高度
                val width = specSizeWidth
                // Adding 0.5 before truncating rounds to the nearest pixel: a width of 301 with a
                // ratio of 0.75 gives 225.75 + 0.5 = 226.25, so the height is 226.
                val height = (width * ratio + 0.5f).toInt()
                val heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                setMeasuredDimension(widthMeasureSpec, heightSpec)
            }
            REF_HEIGHT -> {
                // 如果参照高度，则重新设定宽度
                val height = specSizeHeight
                // The ratio is height over width, so here the height is divided by it: a height of
                // 200 with a ratio of 1.5 gives 133.33 + 0.5, truncated to 133.
                val width = (height / ratio + 0.5f).toInt()
                val widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                setMeasuredDimension(widthSpec, heightMeasureSpec)
            }
            else -> super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    /**
     * The new values only take effect at the next measure pass, because nothing here requests a
     * new layout.
     */
    fun setRatioInfo(ratio :Float,reference :Int){
        this.ratio = ratio
        this.reference = reference
    }
}
