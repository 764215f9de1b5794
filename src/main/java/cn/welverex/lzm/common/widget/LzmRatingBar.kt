/*
 * Draws a row of five stars as paths sized in dp, and turns a lifted finger into a star count. The
 * rating property is the shared state: its setter clamps and redraws, onTouchEvent writes it and
 * notifies the listener, and onDraw reads it to colour each star. onMeasure asks for exactly the
 * room the stars, gaps and padding need, and the parent's measure spec has the final say.
 */
package cn.welverex.lzm.common.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.cos
import kotlin.math.sin

/**
 * 评分条: five stars, the first [rating] of them lit. While [canOperate] a tap on a star sets the
 * rating to it and reports it to the [OnRatingSelectListener].
 */
class LzmRatingBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    interface OnRatingSelectListener {
        fun onRatingSelect(star: Int)
    }

    companion object {
        private const val STAR_COUNT = 5
        private const val STAR_SIZE_DP = 24
        private const val STAR_SPACE_DP = 8
        private val LIT_COLOR = Color.parseColor("#FFB400")
        private val UNLIT_COLOR = Color.parseColor("#E5E5E5")
    }

    private val density = resources.displayMetrics.density
    /**
     * Sizes in px: at density 2, a 48 px star and a 16 px gap.
     */
    private val starSize = STAR_SIZE_DP * density
    private val starSpace = STAR_SPACE_DP * density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val star = Path()
    private var listener: OnRatingSelectListener? = null

    /**
     * Whether a tap changes the rating.
     */
    var canOperate: Boolean = true

    /**
     * 0 to 5 lit stars; other values are clamped. Written either as `rating = 3` or as
     * `setRating(3)`; the JVM name of the property setter is moved aside so both compile.
     */
    @set:JvmName("rating")
    var rating: Int = 0
        set(value) {
            field = value.coerceIn(0, STAR_COUNT)
            invalidate()
        }

    fun setRating(rating: Int) {
        this.rating = rating
    }

    fun setOnRatingSelectListener(listener: OnRatingSelectListener?) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Five stars and four gaps: at density 2 with no padding, 5 * 48 + 4 * 16 = 304 px wide
        // and 48 px high.
        val width = paddingLeft + paddingRight + starSize * STAR_COUNT + starSpace * (STAR_COUNT - 1)
        val height = paddingTop + paddingBottom + starSize
        setMeasuredDimension(resolveSize(width.toInt(), widthMeasureSpec), resolveSize(height.toInt(), heightMeasureSpec))
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false while locked lets the touch go to the parent; otherwise the whole
        // gesture is consumed, so the ACTION_UP reaches this view.
        if (!canOperate || !isEnabled) return false
        if (event.action == MotionEvent.ACTION_UP) {
            // The star under the finger, counting the space after a star as part of it.
            val x = event.x - paddingLeft
            // With 48 px stars and 16 px gaps, x = 70 gives 70 / 64 = 1, so star 2; a touch in the
            // left padding or past the last star clamps to 1 or 5.
            val selected = ((x / (starSize + starSpace)).toInt() + 1).coerceIn(1, STAR_COUNT)
            rating = selected
            // The listener runs after the rating is set, so reading rating inside it gives the new
            // value.
            listener?.onRatingSelect(selected)
            // performClick lets accessibility services and any click listener see the tap.
            performClick()
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (i in 0 until STAR_COUNT) {
            val left = paddingLeft + i * (starSize + starSpace)
            // Stars whose index is below the rating are lit: rating 3 lights indices 0, 1 and 2.
            paint.color = if (i < rating) LIT_COLOR else UNLIT_COLOR
            buildStar(left + starSize / 2, paddingTop + starSize / 2, starSize / 2)
            canvas.drawPath(star, paint)
        }
    }

    /** A five-pointed star centred on ([cx], [cy]) with outer radius [r], point up. */
    private fun buildStar(cx: Float, cy: Float, r: Float) {
        star.reset()
        // The inner points lie at 40% of the outer radius.
        val inner = r * 0.4f
        for (k in 0 until 10) {
            val radius = if (k % 2 == 0) r else inner
            // Ten vertices alternate outer and inner, 36 degrees apart, starting at -90 degrees,
            // which on the y-down canvas is straight up.
            val angle = Math.toRadians(-90.0 + k * 36.0)
            val x = cx + (radius * cos(angle)).toFloat()
            val y = cy + (radius * sin(angle)).toFloat()
            if (k == 0) star.moveTo(x, y) else star.lineTo(x, y)
        }
        star.close()
    }
}
