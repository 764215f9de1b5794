/*
 * Extension functions that turn an amount in fen (hundredths of a yuan) into a yuan string,
 * optionally with the currency mark from resources before it, and into SpannableStrings with parts
 * resized. The Int and Long versions convert to Double and delegate to the Double ones. A null
 * receiver gives an empty string.
 */
@file:JvmName("PriceUtilKt")

package cn.welverex.lzm.common.util

import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan

import cn.welverex.lzm.common.R

import java.math.BigDecimal

/**
 * 分 转换为 元
 * 保留两位小数，四舍五入
 */
fun Double?.toYuan(): String {
    if (this == null) return ""
    // Divides by 100, rounds half-up to two places, then drops trailing zeros. For example, 1234.0
    // gives "12.34", 1250.0 gives "12.5", and 1000.0 gives "10", because toPlainString avoids
    // writing "1E+1".
    return BigDecimal.valueOf(this).divide(BigDecimal(100)).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString()
}

fun Double?.toPrice(
    hasMark: Boolean = true,
    markPre: String = "",
    afterPrice: String = ""
) = this?.toYuan()?.let {
    return@let if (it.isEmpty()) {
        ""
    } else {
        if (hasMark) {
            // The result is markPre, then the mark, then the number, then afterPrice.
            String.format("%s%s", "$markPre${ResUtil.str(R.string.rmb_mark)}", it + afterPrice)
        } else {
            it
        }
    }
} ?: ""

fun Int?.toPrice(
    hasMark: Boolean = true,
    markPre: String = "",
    afterPrice: String = ""
) = this?.toDouble().toPrice(hasMark, markPre, afterPrice)

fun Long?.toPrice(
    hasMark: Boolean = true,
    markPre: String = "",
    afterPrice: String = ""
) = this?.toDouble().toPrice(hasMark, markPre, afterPrice)

fun Int?.toYuan(): String {
    if (this == null) return ""
    return this.toDouble().toYuan()
}

fun Long?.toYuan(): String {
    if (this == null) return ""
    return this.toDouble().toYuan()
}

/**
 * 价格中首个符号之后的部分设置字体大小
 */
fun Int?.toYuanNumSize(
    size: Int
): SpannableString {
    // Uses the default mark with no markPre. The span starts at index 1, so only the first
    // character keeps its original size.
    val yuan = this.toPrice()
    return SpannableString(yuan).apply {
        if (yuan.isNotEmpty()) {
            setSpan(AbsoluteSizeSpan(size), 1, yuan.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
    }
}

/**
 * 带小数点时，价格中首个符号之后的整数部分设置字体大小
 */
fun Int?.toYuanIntegerSize(
    size: Int
): SpannableString {
    val yuan = this.toPrice()
    // Whole amounts have no decimal point (1000 gives "10"), so no span is set for them. Otherwise
    // the span runs from index 1 up to, but not including, the point.
    val i = yuan.lastIndexOf(".")
    return SpannableString(yuan).apply {
        if (i >= 0) {
            setSpan(AbsoluteSizeSpan(size), 1, i, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
    }
}
