/*
 * Fills its whole area with a vertical gradient that runs from currentColor down to endColor.
 * changeColorOffset moves currentColor between a remembered base color and a target color.
 * startColor and endColor come from styled attributes. resetOffset takes the present color as the
 * new base before the next transition.
 */
package cn.welverex.lzm.scaffold.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import cn.welverex.lzm.common.util.myColor
import cn.welverex.lzm.scaffold.R

class IndexTopGradientView(context: Context, attr: AttributeSet?) : FrameLayout(context, attr) {
    private val paint: Paint = Paint()
    private var startColor = ContextCompat.getColor(context, R.color.translucent)
    private var endColor = ContextCompat.getColor(context, R.color.translucent)
    /**
     * The property initializers run before the init block, so currentColor, lastColor and newColor
     * start from the resource default and not from the styled startColor.
     */
    var currentColor = startColor
    private var lastOffset = 0f
    private var lastColor = startColor
    private var lastPosition = 0
    private var newColor = startColor

    init {
        val array = context.obtainStyledAttributes(attr, R.styleable.IndexTopGradientView)
        startColor = array.getColor(R.styleable.IndexTopGradientView_startColor, startColor)
        endColor = array.getColor(R.styleable.IndexTopGradientView_endColor, endColor)
        array.recycle()
    }

    fun resetOffset() {
        lastOffset = 0f
        lastColor = currentColor
    }

    fun changeColorOffset(newColor: Int, offset: Float, position: Int = -1) {
        var o = offset
        // If the last offset was nonzero and a 0 now arrives for a different position, the
        // transition counts as finished: o becomes 1 and the stored state is left as it was. For
        // example, offset 0.9 at position 2 followed by 0 at position 3 draws the full newColor.
        if (lastOffset != 0f && offset == 0f && position != lastPosition) {
            o = 1f
        } else {
            lastPosition = position
            lastOffset = offset
            this.newColor = newColor
        }
        try {
            currentColor = o.myColor(lastColor, this.newColor)
            invalidate()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // A new shader is built on every draw, so changes to size and color take effect. The three
        // colors are spaced evenly, so the top half is solid currentColor and the lower half
        // blends into endColor.
        paint.reset()
        paint.shader = LinearGradient(0f, 0f, 0f, height.toFloat(),
                intArrayOf(currentColor, currentColor, endColor),
                null,
                Shader.TileMode.CLAMP)

        canvas?.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
    }
}
