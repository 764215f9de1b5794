/*
 * Wraps a Calendar as a date-wheel item whose text is its Chinese year-month-day form.
 */
package cn.welverex.lzm.connector.widget

import cn.welverex.lzm.common.util.TimeUtil
import java.util.Calendar

data class DateBean(val date: Calendar) {

    override fun toString(): String {
        return TimeUtil.formatChineseYMD(date.timeInMillis)
    }
}
