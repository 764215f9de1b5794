/*
 * Draws a loading spinner as a faint ring with a white 100-degree arc that turns around it.
 * startAnim builds an endlessly repeating linear ValueAnimator from 0 to 1 over 1000 ms. Each
 * update turns the fraction into startAngle and invalidates, so onDraw repaints the arc at the new
 * angle. The drawing fits a square sized to the smaller measured side, anchored at the top-left.
 * Because the repeat is infinite, stopAnim has to be called to halt it.
 */
package cn.welverex.lzm.common.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

class LoadingView(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : View(context, attrs, defStyleAttr) {

    private var mPaint: Paint? = null
    private var mWidth = 0f
    private var mPadding = 0f
    private var startAngle = 0f
    var valueAnimator: ValueAnimator? = null

    init {
        initPaint()
    }

    @JvmOverloads
    constructor(context: Context?, attrs: AttributeSet? = null) : this(context, attrs, 0)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Using the smaller side keeps the circle inside the view: at 200×120 px, mWidth is 120,
        // so the centre is (60, 60) and the radius is 55.
        mWidth = if (measuredWidth > measuredHeight) {
            measuredHeight.toFloat()
        } else {
            measuredWidth.toFloat()
        }
        // A padding of 5 exceeds half the 8 px stroke (4), so the stroke is not clipped at the
        // edges.
        mPadding = 5F
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // An alpha of 100 out of 255 gives a translucent track behind the moving arc.
        mPaint!!.color = Color.argb(100, 255, 255, 255)
        canvas.drawCircle(mWidth / 2, mWidth / 2, mWidth / 2 - mPadding, mPaint!!)

        mPaint!!.color = Color.WHITE
        // The arc shares the circle's bounding square, so it lies exactly on the track.
        canvas.drawArc(RectF(mPadding, mPadding, mWidth - mPadding, mWidth - mPadding), startAngle, 100f,
                false, mPaint!!)
    }

    private fun initPaint() {
        mPaint = Paint()
        mPaint!!.isAntiAlias = true
        mPaint!!.style = Paint.Style.STROKE
        mPaint!!.color = Color.WHITE
        mPaint!!.strokeWidth = 8f
    }

    fun startAnim() {
        // Stops any existing animator before the field is replaced, so an earlier one does not
        // keep invalidating.
        stopAnim()
        startViewAnim(0f, 1f, 1000)
    }

    fun stopAnim() {
        if (valueAnimator != null) {
            this.clearAnimation()
            valueAnimator!!.repeatCount = 1
            valueAnimator!!.cancel()
            valueAnimator!!.end()
        }
    }

    private fun startViewAnim(startF: Float, endF: Float, time: Long): ValueAnimator {
        valueAnimator = ValueAnimator.ofFloat(startF, endF)
        valueAnimator!!.duration = time
        valueAnimator!!.interpolator = LinearInterpolator()
        valueAnimator!!.repeatCount = ValueAnimator.INFINITE
        valueAnimator!!.repeatMode = ValueAnimator.RESTART
        valueAnimator!!.addUpdateListener { valueAnimator ->
            val value = valueAnimator.animatedValue as Float
            // For example, a fraction of 0.25 gives a start angle of 90 degrees.
            startAngle = 360 * value
            invalidate()
        }
        valueAnimator!!.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
            }
        })
        if (!valueAnimator!!.isRunning) valueAnimator!!.start()
        return valueAnimator as ValueAnimator
    }
}
