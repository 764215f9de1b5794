// Stand-in for PhotoEditorView of the PhotoEditor library (ja.burhanrashid52.photoeditor), which no registry serves: shows the image in `source` with a layer on top that draws brush strokes.
package ja.burhanrashid52.photoeditor

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

class PhotoEditorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /** The image being edited. */
    val source: ImageView = ImageView(context).apply { adjustViewBounds = true }

    internal val brushView = BrushView(context)

    init {
        addView(source, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(brushView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** Strokes drawn with the finger while drawing mode is on; each keeps the colour and size it was drawn with. */
    internal class BrushView(context: Context) : View(context) {
        var drawingMode = false
        var color = 0xFF000000.toInt()
        var size = 25f
        val strokes = mutableListOf<Pair<Path, Paint>>()

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            strokes.forEach { (path, paint) -> canvas.drawPath(path, paint) }
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            if (!drawingMode) return false
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    val paint = Paint(Paint.ANTI_ALIAS_FLAG).also {
                        it.style = Paint.Style.STROKE
                        it.strokeJoin = Paint.Join.ROUND
                        it.strokeCap = Paint.Cap.ROUND
                        it.color = color
                        it.strokeWidth = size
                    }
                    strokes.add(Path().apply { moveTo(event.x, event.y) } to paint)
                }
                // The library's brush view smooths strokes with quadTo and skips moves under a
                // small touch tolerance; this stub joins every move point with straight lines.
                MotionEvent.ACTION_MOVE -> strokes.lastOrNull()?.first?.lineTo(event.x, event.y)
            }
            invalidate()
            return true
        }
    }
}
