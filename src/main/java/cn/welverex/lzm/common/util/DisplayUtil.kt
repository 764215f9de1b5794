package cn.welverex.lzm.common.util

import android.content.Context
import androidx.annotation.DimenRes

/**
 * Screen unit conversions.
 */
object DisplayUtil {

    /**
     * dp to px, rounded to the nearest pixel.
     */
    fun dip2px(context: Context, dpValue: Float): Int =
        (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()

    fun dip2px(context: Context, dpValue: Int): Int = dip2px(context, dpValue.toFloat())

    /**
     * A dimension resource in px.
     */
    fun getResDimen(context: Context, @DimenRes resId: Int): Int =
        context.resources.getDimensionPixelSize(resId)
}
