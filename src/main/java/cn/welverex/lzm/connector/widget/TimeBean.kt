/*
 * Wraps a Calendar as a time-wheel item, shown through formatDateMS or as empty text.
 */
package cn.welverex.lzm.connector.widget

import cn.welverex.lzm.common.util.TimeUtil
import java.util.Calendar

data class TimeBean(val date: Calendar) {
    override fun toString(): String {
        return TimeUtil.formatDateMS(date.timeInMillis)?:""
    }
}
