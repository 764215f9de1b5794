/*
 * Paints a top-to-bottom linear gradient over the whole view, using colors given to setColor, or a
 * translucent fill when none are set.
 */
package cn.welverex.lzm.connector.menu.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import cn.welverex.lzm.connector.R

class MenuTitleGradientView @JvmOverloads constructor(context: Context, attr: AttributeSet?) : ConstraintLayout(context, attr) {

    private val colorList: MutableList<Int> = mutableListOf()
    private val paint = Paint()

    /**
     * Resource ids are resolved to color ints here; passing null empties the list, which makes
     * onDraw use the translucent fill.
     */
    fun setColor(list: List<Int>?) {
        colorList.clear()
        if (list != null) {
            colorList.addAll(list.map { ContextCompat.getColor(context, it) })
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // A single color is doubled because LinearGradient needs at least two colors; null
        // positions spread the colors evenly, and CLAMP extends the end colors.
        if (colorList.isNotEmpty()) {
            paint.reset()
            // 线性渐变
            val shader = LinearGradient(
                0f,
                0f,
                0f,
                height.toFloat(),
                (if (colorList.size == 1) colorList + colorList else colorList).toIntArray(),
                null,
                Shader.TileMode.CLAMP
            )
            paint.shader = shader
            // onDraw runs before the children are drawn, so this fill sits under the child views.
            canvas?.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        } else {
            // 清除之前的渐变，否则纯色不生效
            paint.shader = null
            paint.color = ContextCompat.getColor(context, R.color.translucent)
            canvas?.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        }
    }
}
