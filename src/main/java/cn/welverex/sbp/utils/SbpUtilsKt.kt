/*
 * Shared helpers for the app's screens: order status styling on a TextView, a header upload that
 * parses an OSS path, duration formatting, success tip dialogs that check a flag map and then run
 * a callback on dismissal, text highlighting, check-in sounds and extraction of Chinese text from
 * paragraph markup. The dialog helpers pair each call with an AutoDismissListener, so the
 * follow-up action runs only after the tip closes and only while the activity is not finishing.
 * Several functions exist twice, once as an extension and once as a plain function, so Java
 * callers can use either form.
 */
package cn.welverex.sbp.utils

import android.app.Activity
import android.content.Context
import android.media.MediaPlayer
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.toast
import cn.welverex.sbp.R
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.ui.home.inspect.detail.InspectDetailAty
import cn.welverex.sbp.ui.home.order.SbpOrderDetailAty
import cn.welverex.sbp.ui.home.patrol.detail.PatrolDetailAty

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import java.util.regex.Pattern

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext


/**
 * 设置订单状态
 * @param status：订单状态
 */
fun TextView.setOrderStatus(status: Int) {
    // Statuses 7, 91 and 92 set the activated state and status 4 sets the selected state, so a
    // state-list background or text color can style them; any other status clears both states.
    isActivated = status == 7 || status == 92 || status == 91
    isSelected = status == 4
}

/**
 * 上传头像
 */
suspend fun uploadHeader(context: Context, filePath: String, ossPath: String): Boolean {
    return withContext(Dispatchers.Default) {
        // parseOssPath yields a Triple whose three parts are passed in order as the first three
        // arguments of uploadFile2Oss, and its Boolean is returned.
        val triple = ossPath.parseOssPath()

        withContext(Dispatchers.Default) {
            uploadFile2Oss(context, triple.first, triple.second, triple.third, filePath)
        }
    }
}



fun Long.covertResidueTime(hasSec: Boolean = true): String {
    // Worked example: 3_725_000 ms gives sec 3725, hour 1, minute 2, second 5; fractions of a
    // second are truncated by the integer division.
    val sec = this / 1000
    var hour = (sec / 60 / 60).toInt()
    var minute = (sec / 60 % 60).toInt()
    var second = ((sec % 60).toInt())
    /* 同步四舍五入效果，倘若秒数是60，则在分钟上+1 */
    if (second == 60) {
        minute += 1
        second = 0
    }
    /* 如果分钟数是60， 则在小时上+1 */
    if (minute == 60) {
        hour += 1
        minute = 0
    }
    // Zero parts are left out, so 3_725_000 gives "1小时2分钟5秒", 60_000 gives "1分钟" and anything
    // under 1000 ms gives an empty string; with hasSec false the seconds part is never added.
    return (if (hour == 0) "" else "${hour}小时") +
            (if (minute == 0) "" else "${minute}分钟") +
            (if (hasSec && second != 0) "${second}秒" else "")
}


fun Long.covertResidueTime(block: (type: String, time: Int) -> String): String {
    val sec = this / 1000
    var hour = (sec / 60 / 60).toInt()
    var minute = (sec / 60 % 60).toInt()
    var second = ((sec % 60).toInt())
    /* 同步四舍五入效果，倘若秒数是60，则在分钟上+1 */
    if (second == 60) {
        minute += 1
        second = 0
    }
    /* 如果分钟数是60， 则在小时上+1 */
    if (minute == 60) {
        hour += 1
        minute = 0
    }

    // The block is called three times, with keys "hour", "min" and "sec", even when a value is 0,
    // and the caller decides how each part looks.
    return block("hour", hour) + block("min", minute) + block("sec", second)
}

/**
 * A null receiver, or a Context that is not an Activity, shows nothing; a map without flag true
 * shows an error toast instead of the tip dialog.
 */
fun Context?.showOrderAutoDialog(msg: String, map: Map<String, Boolean>?) = this?.let { it as? Activity }?.let { aty ->
    if (!map.result()) {
        aty.toast("数据出错，请稍后重试")
    } else {
        TipManager.showQMUIDialog(aty, msg, QMUITipDialog.Builder.ICON_TYPE_SUCCESS, true, 800L)
            .setOnDismissListener(
                AutoDismissListener1(aty, msg) {
                    aty.let { SbpOrderDetailAty.lunch(it, "", "", true) }
                }
            )

    }
}


/**
 * The default dismiss action opens the inspect detail screen, and callers can pass their own
 * action to replace it.
 */
fun Activity?.showInspectAutoDialog(msg: String, map: Map<String, Boolean>?, dismiss: () -> Unit = {
    this?.let { InspectDetailAty.lunch(it, "", true) }
}) = this?.let { aty ->
    if (!map.result()) {
        aty.toast("数据出错，请稍后重试")
    } else {
        TipManager.showQMUIDialog(aty, msg, QMUITipDialog.Builder.ICON_TYPE_SUCCESS, true, 800L)
            .setOnDismissListener(
                AutoDismissListener2(
                    aty,
                    msg,
                    dismiss
                )
            )
    }
}


fun Activity?.showPatrolAutoDialog(msg: String, map: Map<String, Boolean>?, dismiss: () -> Unit = {
    this?.let { PatrolDetailAty.lunch(it, "", true) }
}) = this?.let { aty ->
    if (!map.result()) {
        aty.toast("数据出错，请稍后重试")
    } else {
        TipManager.showQMUIDialog(aty, msg, QMUITipDialog.Builder.ICON_TYPE_SUCCESS, true, 800L)
            .setOnDismissListener(
                AutoDismissListener3(
                    aty,
                    msg,
                    dismiss
                )
            )
    }
}

fun Activity?.showOrderAutoDialog(msg: String, map: Map<String, Boolean>?, dismiss: () -> Unit = {
    this?.let { SbpOrderDetailAty.lunch(it, "", "", true) }
}) = this?.let { aty ->
    if (!map.result()) {
        aty.toast("数据出错，请稍后重试")
    } else {
        TipManager.showQMUIDialog(aty, msg, QMUITipDialog.Builder.ICON_TYPE_SUCCESS, true, 800L)
            .setOnDismissListener(
                AutoDismissListener4(
                    aty,
                    msg,
                    dismiss
                )
            )
    }
}


/**
 * Unlike the order, inspect and patrol variants, this one checks no flag map and always shows the
 * tip for a non-null Activity.
 */
fun Context?.showAutoDialog(msg: String, dismiss: () -> Unit = {}) = this?.let { it as? Activity }?.let { aty ->
    TipManager.showQMUIDialog(aty, msg, QMUITipDialog.Builder.ICON_TYPE_SUCCESS, true, 800L)
        .setOnDismissListener(AutoDismissListener5(aty, msg, dismiss))
}

fun showAutoDialog(activity: Activity?, msg: String, dismiss: () -> Unit = {}) = activity?.let { aty ->
    TipManager.showQMUIDialog(aty, msg, QMUITipDialog.Builder.ICON_TYPE_SUCCESS, true, 800L)
        .setOnDismissListener(AutoDismissListener6(aty, msg, dismiss))
}


/**
 * True only when the map is non-null and holds "flag" mapped to true; a null map, a missing key or
 * false all give false.
 */
fun Map<String, Boolean>?.result() = this?.get("flag")?.let { it == true } ?: false

/**
 * The extension and this plain function would have the same JVM signature, so the distinct JVM
 * name keeps both callable from Java.
 */
@JvmName("resultOf")
fun result(map: Map<String, Boolean>?) = map.result()

/**
 * 查看拍照类别
 * 用于标准化 巡检点 拍照类别
 */
fun Map<String, Int>?.isNeedTakePhoto() = this?.let {
    // True only when "type" is present and equals 1; a null map or a missing key gives false.
    it["type"]?.let { it == 1 } ?: false
} ?: false

/**
 * 让指定文字在一段文字中高亮显示
 * @param context 上下文
 * @param normalColorRes 默认字体颜色
 * @param highlightColorRes 高亮字体颜色
 * @param text 需要高亮的文字
 */
fun String.modifyColor(context: Context, @ColorRes normalColorRes: Int, @ColorRes highlightColorRes: Int, text: String): SpannableStringBuilder = SpannableStringBuilder(this).apply {
    // Only the first occurrence of text is highlighted, e.g. "abcde" with text "cd" gives start 2
    // and end 4, so [0,2) and [4,5) get the normal color and [2,4) the highlight color.
    val start = indexOf(text)
    val end = start + text.length
    val normalColor = ContextCompat.getColor(context, normalColorRes)
    val highlightColor = ContextCompat.getColor(context, highlightColorRes)
    modifyColor(normalColor, 0, start)
    modifyColor(highlightColor, start, end)
    modifyColor(normalColor, end, length)
}

/**
 * 给区间内的文字设置颜色
 */
fun SpannableStringBuilder.modifyColor(@ColorInt color: Int, startIndex: Int, endIndex: Int) {
    // setSpan throws on an out-of-range span, for example when indexOf found no match and start is
    // -1; the exception is printed and that span is skipped.
    try {
        setSpan(ForegroundColorSpan(color), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    } catch (e: Exception) {
        e.printStackTrace()
    }

}

@JvmName("modifyColorOf")
fun modifyColor(builder: SpannableStringBuilder, @ColorInt color: Int, startIndex: Int, endIndex: Int) =
    builder.modifyColor(color, startIndex, endIndex)

/**
 * Compares the fractional part with a tiny tolerance, so 3.0 gives 0 and true while 2.5 gives 0.5
 * and false.
 */
fun isIntegerForDouble(obj: Double) = obj - Math.floor(obj) < 0.0000000001

/**
 * A JVM name is needed because this extension and the plain function above would otherwise compile
 * to the same signature.
 */
@JvmName("isIntegerDouble")
fun Double.isIntegerForDouble() = isIntegerForDouble(this)




fun Context.playCheckInSuccessAudio(listener: ((mp: MediaPlayer) -> Unit)? = null) {
    // When Config.signVoice is off nothing plays and the listener is never called.
    if (Config.signVoice) {
        playStartMp3(R.raw.check_in_success, listener)
    }
}


fun Context.playCheckInFailAudio(listener: ((mp: MediaPlayer) -> Unit)? = null) {
    if (Config.signVoice) {
        playStartMp3(R.raw.check_in_fail, listener)
    }
}

fun playCheckInSuccessAudio(context: Context) = context.playCheckInSuccessAudio()

fun playCheckInFailAudio(context: Context) = context.playCheckInFailAudio()



/**
 * 提取<p>标签中含中文的文字
 *
 */
fun matchChineseCharacters(source: String): String {
    // 匹配<p>至</p>之间含中文的文字
    val pattern: Pattern = Pattern.compile("<p((?!span)(?!a).)*?>([^<>\\u4e00-\\u9fa5]*+[\\u4e00-\\u9fa5][^<>]*+)(?=</p>)")
    // Each match is a paragraph body with no nested tags and at least one character in the range
    // the pattern uses for Chinese text, lying right before its closing </p>.
    val matcher = pattern.matcher(source)
    val sb = StringBuilder()
    while (matcher.find()) {
        // Only a bare "<p>" is removed; the matched text is also printed to standard output.
        val pStr = matcher.group().replace("<p>", "")
        println(pStr)
        // Extracts runs of digits, ASCII letters, CJK characters and the listed punctuation, so
        // spaces and other characters between runs are dropped and the runs are joined directly.
        val pattern1 = Pattern.compile("[0-9\\-,.?:;'\"!'、\\a-zA-Z\\u4e00-\\u9fa5]+")
        val matcher1 = pattern1.matcher(pStr)

        while (matcher1.find()) {
            // A run containing a semicolon is followed by a newline, so semicolon-ended clauses
            // land on separate lines.
            if (matcher1.group().contains(";") || matcher1.group().contains("；")) {
                sb.append(matcher1.group() + "\n")
            } else {
                sb.append(matcher1.group())
            }
        }

    }
    return sb.toString()
}
