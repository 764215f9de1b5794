/*
 * Computes colors. myColor blends two colors channel by channel by a Float fraction, and the
 * covertAlpha helpers replace a color's alpha byte. Both pack the bits by hand below API 26.
 */
@file:JvmName("ColorUtilsKt")

package cn.welverex.lzm.common.util

import android.content.Context
import android.graphics.Color
import android.os.Build

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * 随着Float变化颜色的改变
 */
fun Float.myColor(@ColorInt startColor: Int, @ColorInt endColor: Int): Int {
    try {
        @ColorInt val startR: Int = Color.red(startColor)
        @ColorInt val startG: Int = Color.green(startColor)
        @ColorInt val startB: Int = Color.blue(startColor)
        @ColorInt val endR = Color.red(endColor)
        @ColorInt val endG = Color.green(endColor)
        @ColorInt val endB = Color.blue(endColor)
        // Each channel is interpolated, then divided by 255 to give a 0..1 fraction. At 0.5, red 0
        // to 255 gives 0.5, which packs as 128. The input alphas are ignored, and the result is
        // opaque.
        val myColor = myRgb((startR + (endR - startR) * this) / 255,
                (startG + (endG - startG) * this) / 255,
                (startB + (endB - startB) * this) / 255)
        return myColor
    } catch (e: Exception) {
        e.printStackTrace()
        // Any exception yields 0, which is transparent black.
        return 0
    }
}

private fun myRgb(red: Float, green: Float, blue: Float): Int {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        return Color.rgb(red, green, blue)
    } else {
        // Packs an opaque ARGB int, adding 0.5 before truncation so each channel rounds.
        return (-0x1000000
                or (((red * 255.0f) + 0.5f).toInt() shl 16)
                or (((green * 255.0f) + 0.5f).toInt() shl 8)
                or (blue * 255.0f + 0.5f).toInt())
    }
}

fun Context?.covertColorAlpha(@ColorRes colorRes: Int, alpha: Int): Int {
    // A null context and a failed lookup both return fully transparent.
    this ?: return Color.parseColor("#00000000")
    return try {
        ContextCompat.getColor(this, colorRes).covertAlpha(alpha)
    } catch (e: Exception) {
        e.printStackTrace()
        Color.parseColor("#00000000")
    }
}

fun Int?.covertAlpha(alpha: Int): Int {
    this ?: return Color.parseColor("#00000000")
    val red = Color.red(this)
    val green = Color.green(this)
    val blue = Color.blue(this)
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        Color.argb(alpha, red, green, blue)
    } else {
        // Puts alpha in the top byte, so alpha 128 on 0xFF336699 gives 0x80336699.
        blue or (alpha shl (3 * 8)) or (red shl (2 * 8)) or (green shl (1 * 8))
    }
}
