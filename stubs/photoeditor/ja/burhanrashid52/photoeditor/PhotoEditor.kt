// Stand-in for PhotoEditor of the PhotoEditor library (ja.burhanrashid52.photoeditor), which no registry serves: brush drawing, undo and clear on a PhotoEditorView.
package ja.burhanrashid52.photoeditor

import android.content.Context

class PhotoEditor private constructor(private val editorView: PhotoEditorView) {

    private val brush get() = editorView.brushView

    fun setBrushDrawingMode(brushDrawingMode: Boolean) {
        brush.drawingMode = brushDrawingMode
    }

    fun setBrushColor(color: Int) {
        brush.color = color
    }

    fun setBrushSize(size: Float) {
        brush.size = size
    }

    /** Removes the last stroke; false when there is none. */
    fun undo(): Boolean {
        if (brush.strokes.isEmpty()) return false
        brush.strokes.removeAt(brush.strokes.size - 1)
        brush.invalidate()
        return true
    }

    fun clearAllViews() {
        brush.strokes.clear()
        brush.invalidate()
    }

    class Builder(context: Context, private val editorView: PhotoEditorView) {
        /** This stand-in adds no text, so there is nothing to scale. */
        fun setPinchTextScalable(pinchTextScalable: Boolean): Builder = this

        fun build(): PhotoEditor = PhotoEditor(editorView)
    }
}
