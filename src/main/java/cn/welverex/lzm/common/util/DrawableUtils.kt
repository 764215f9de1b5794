/*
 * Loads drawable resources and tints them with a color resource, returning the untinted drawable
 * or null instead of throwing.
 */
package cn.welverex.lzm.common.util

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

fun Drawable?.changeSvgColor(context: Context, colorRes: Int): Drawable? {
    try {
        this?.let {
            // mutate() gives this drawable its own state, so the tint does not spread to other
            // drawables loaded from the same resource.
            DrawableCompat.setTint(it.mutate(), ContextCompat.getColor(context, colorRes))
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return this
}

/**
 * The receiver is a drawable resource id, and any failure to load it yields null.
 */
fun Int.toDrawable(context: Context, colorRes: Int? = null): Drawable? = try {
    ContextCompat.getDrawable(context, this)
        ?.let {
            val drawable: Drawable? = if (colorRes != null) {
                it.changeSvgColor(context, colorRes) ?: it
            } else {
                it
            }
            drawable
        }
} catch (e: Exception) {
    null
}
