package cn.welverex.lzm.common.widget

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * A PopupWindow built with [PopupWindowBuilder]; while it shows it can darken the activity behind
 * it, which is restored when it closes.
 */
class CustomPopWindow private constructor(private val builder: PopupWindowBuilder) {

    private val popupWindow = PopupWindow(builder.contentView, builder.width, builder.height, true).apply {
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isOutsideTouchable = true
        setOnDismissListener { restoreBackground() }
    }

    private val window = (builder.context as? Activity)?.window

    fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int): CustomPopWindow {
        if (builder.backgroundDark) {
            window?.let {
                val params = it.attributes
                params.alpha = builder.bgDarkAlpha
                it.attributes = params
            }
        }
        popupWindow.showAtLocation(parent, gravity, x, y)
        return this
    }

    /**
     * 关闭
     */
    fun dissmiss() {
        if (popupWindow.isShowing) popupWindow.dismiss()
    }

    private fun restoreBackground() {
        if (!builder.backgroundDark) return
        window?.let {
            val params = it.attributes
            params.alpha = 1.0f
            it.attributes = params
        }
    }

    class PopupWindowBuilder(internal val context: Context?) {
        internal var contentView: View? = null
        internal var width = ViewGroup.LayoutParams.WRAP_CONTENT
        internal var height = ViewGroup.LayoutParams.WRAP_CONTENT
        internal var backgroundDark = false
        internal var bgDarkAlpha = 0.7f

        fun setView(view: View): PopupWindowBuilder {
            contentView = view
            return this
        }

        fun size(width: Int, height: Int): PopupWindowBuilder {
            this.width = width
            this.height = height
            return this
        }

        /**
         * Whether the activity behind is darkened to [setBgDarkAlpha] while the window shows.
         */
        fun enableBackgroundDark(dark: Boolean): PopupWindowBuilder {
            backgroundDark = dark
            return this
        }

        fun setBgDarkAlpha(alpha: Float): PopupWindowBuilder {
            bgDarkAlpha = alpha
            return this
        }

        fun create(): CustomPopWindow = CustomPopWindow(this)
    }
}
