/*
 * Checks TimeUtil's formatting of one fixed moment into the screens' date and time patterns,
 * parsing back with an optional minute offset, the result of an unparsable text, month lengths,
 * and the week and day start helpers.
 */
package cn.welverex.lzm.common.util

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Calendar

/** The date and time texts the screens show and the times they read back. */
class TimeUtilTest {

    @Test
    fun formatsAndParses() {
        // clear() zeroes the milliseconds; Calendar months count from 0, so 2 is March, giving
        // 2024-03-05 14:30:08.
        val time = Calendar.getInstance().apply { clear(); set(2024, 2, 5, 14, 30, 8) }.timeInMillis
        assertEquals("2024-03-05", TimeUtil.formatDateYMD(time))
        assertEquals("2024.03.05 14:30", TimeUtil.formatDateYMDMDot(time))
        assertEquals("14:30", TimeUtil.formatDateMS(time))
        assertEquals("2024-03-05 14:30:08", TimeUtil.formatDataAccurateMinuteSecond(time))
        // Parsing "14:30" drops the 8 seconds, and the offset adds 90 minutes: time − 8000 + 5 400
        // 000 ms.
        assertEquals(time - 8000 + 90 * 60000, TimeUtil.dataForTime("2024-03-05 14:30", "yyyy-MM-dd HH:mm", 90))
        // Text that cannot be parsed gives 0 rather than an exception.
        assertEquals(0L, TimeUtil.dataForTime("not a time"))
        // This returns 29, so getMonthLastDay counts months from 1 here: February of the leap year
        // 2024.
        assertEquals(29, TimeUtil.getMonthLastDay(2024, 2))
        // weekDate(0) formatted as yyyy/MM/dd parses back to a Monday.
        val monday = TimeUtil.dataForTime(TimeUtil.weekDate(0), "yyyy/MM/dd")
        assertEquals(Calendar.MONDAY, Calendar.getInstance().apply { timeInMillis = monday }.get(Calendar.DAY_OF_WEEK))
        assertEquals(TimeUtil.getTodayStartTime(), TimeUtil.dataForTime(TimeUtil.todayDate(0), "yyyy/MM/dd"))
    }
}
