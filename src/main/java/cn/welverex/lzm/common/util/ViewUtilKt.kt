/*
 * Kotlin extensions on TextView for price and HTML text. The price overloads hand Double or Int
 * values, including null, to toPrice with the mark and affix options. showHtml clears blank input
 * and otherwise parses HTML with the API-appropriate Html.fromHtml overload.
 */
@file:JvmName("ViewUtilKt")

package cn.welverex.lzm.common.util

import android.os.Build
import android.text.Html
import android.widget.TextView

fun TextView.setTextPrice(
    price: Double?, hasMark: Boolean = true, markPre: String = "", afterPrice: String = ""
) {
    this.text = price.toPrice(hasMark, markPre, afterPrice)
}

fun TextView.setTextPrice(
    price: Int?, hasMark: Boolean = true, markPre: String = "", afterPrice: String = ""
) {
    this.text = price.toPrice(hasMark, markPre, afterPrice)
}


/**
 * 使用 HTML 格式化文本显示到视图上
 */
fun TextView.showHtml(source: String?) {
    // Null, empty and whitespace-only input all clear the view instead of parsing.
    if (source == null || source.isBlank()) {
        this.text = ""
        return
    }
    this.text =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24 and above, compact mode separates block elements with single line breaks.
            // Older versions use the legacy one-argument parse.
            Html.fromHtml(source, Html.FROM_HTML_MODE_COMPACT)
        } else {
            Html.fromHtml(source)
        }
}
