/*
 * Tints the indeterminate drawable of a ContentLoadingProgressBar with the c1 color using
 * SRC_ATOP. It uses BlendModeColorFilter on Android 10 and above and the PorterDuff overload below
 * that.
 */
@file:JvmName("ContentLoadingProgressBarUitlsKt")

package cn.welverex.lzm.common.util

import android.content.Context
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.os.Build

import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar

import cn.welverex.lzm.common.R

fun ContentLoadingProgressBar.setC1(ctx: Context) {
    val color = ContextCompat.getColor(ctx, R.color.c1)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        indeterminateDrawable.colorFilter = BlendModeColorFilter(color, BlendMode.SRC_ATOP)
    } else {
        // 旧版本的实现
        indeterminateDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    }
}
