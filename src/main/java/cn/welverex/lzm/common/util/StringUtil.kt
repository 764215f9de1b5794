/*
 * String helpers that turn minute counts into day, hour and minute text, test for CJK ideographs,
 * format timestamps and mask phone numbers.
 */
package cn.welverex.lzm.common.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.regex.Pattern

object StringUtil {

    /**
     * 格式化时间 ：分钟  到  天 、小时、分钟
     */
    fun formatDate(time: Int): String {
        var min = time
        val stringBuffer = StringBuffer()
        // Example: 1500 minutes gives 1 day and leaves 60, which becomes 1天1小时0分钟.
        val day = min / 60 / 24
        if (day > 0) {
            stringBuffer.append(day)
            stringBuffer.append("天")
            min -= day * 60 * 24
        }
        val hour = min / 60
        min %= 60
        if (hour > 0) {
            stringBuffer.append(hour)
            stringBuffer.append("小时")
        }
        // Minutes are always appended, even when zero.
        stringBuffer.append(min)
        stringBuffer.append("分钟")
        return stringBuffer.toString()
    }

    /**
     * 判断是否为汉字
     */
    fun checkCharCN(c: Char): Boolean {
        val s = c.toString()
        val p = Pattern.compile("[\u4E00-\u9FA5]")
        val m = p.matcher(s)
        return m.matches()
    }

    fun formatTime(timeStamp: Long, format: String?): String {
        val dateFormat = SimpleDateFormat(format)
        // timeStamp is in epoch milliseconds and is shown in the default time zone.
        return dateFormat.format(Date(timeStamp))
    }

    fun couponDate(time: Long): String {
        return formatTime(time, "yyyy/MM/dd HH:mm")
    }

    fun showPhoneNumber(phone: String) = try {
        // Masks the middle four digits of every 11-digit run, so 13812345678 becomes 138****5678.
        phone.replace("(\\d{3})\\d{4}(\\d{4})".toRegex(), "$1****$2")
    } catch (e: Exception) {
        phone
    }
}
