/*
 * Draws a pill-shaped track and a white thumb from one checked flag, and makes clicks flip it.
 * performClick toggles before calling super, so a click listener sees the new state. setChecked is
 * the single place where the flag changes, the view redraws and the listener is told. onMeasure
 * asks for 52 by 32 dp unless the parent's spec says otherwise.
 */
package cn.welverex.lzm.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable

/**
 * 开关按钮: a rounded track with a round thumb, on the right and coloured when checked. A tap
 * toggles it; [setOnCheckedChangeListener] hears every change of the checked state.
 */
class SwitchButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), Checkable {

    fun interface OnCheckedChangeListener {
        fun onCheckedChanged(view: SwitchButton, isChecked: Boolean)
    }

    companion object {
        private val CHECKED_COLOR = Color.parseColor("#51D367")
        private val UNCHECKED_COLOR = Color.parseColor("#E5E5E5")
        private const val DEFAULT_WIDTH_DP = 52
        private const val DEFAULT_HEIGHT_DP = 32
    }

    private var checked = false
    private var listener: OnCheckedChangeListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val track = RectF()

    init {
        // Without this the view would not take the tap, so performClick would never run.
        isClickable = true
    }

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
        this.listener = listener
    }

    override fun isChecked(): Boolean = checked

    override fun setChecked(checked: Boolean) {
        // Setting the same state does nothing, so the listener hears only real changes, whether
        // they come from a tap or from code.
        if (this.checked == checked) return
        this.checked = checked
        invalidate()
        listener?.onCheckedChanged(this, checked)
    }

    override fun toggle() {
        setChecked(!checked)
    }

    override fun performClick(): Boolean {
        toggle()
        return super.performClick()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val density = resources.displayMetrics.density
        setMeasuredDimension(
            resolveSize((DEFAULT_WIDTH_DP * density).toInt(), widthMeasureSpec),
            resolveSize((DEFAULT_HEIGHT_DP * density).toInt(), heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val w = (width - paddingLeft - paddingRight).toFloat()
        val h = (height - paddingTop - paddingBottom).toFloat()
        // Nothing is drawn until the view has room inside its padding.
        if (w <= 0 || h <= 0) return
        // A radius of half the height makes the track ends semicircles.
        val radius = h / 2
        track.set(paddingLeft.toFloat(), paddingTop.toFloat(), paddingLeft + w, paddingTop + h)
        paint.color = if (checked) CHECKED_COLOR else UNCHECKED_COLOR
        canvas.drawRoundRect(track, radius, radius, paint)

        // The thumb sits inside the track with a small rim, at the right end when checked.
        val rim = h * 0.06f
        // At 64 px high: rim 3.84 px, track radius 32 px, thumb radius 28.16 px, and the thumb
        // centre 32 px in from the chosen end.
        val thumbRadius = radius - rim
        val cx = if (checked) track.right - radius else track.left + radius
        paint.color = Color.WHITE
        canvas.drawCircle(cx, track.centerY(), thumbRadius, paint)
    }
}
