/*
 * Supplies the date wheel with one item per day, stepping a day at a time from the minimum instant
 * up to, but not including, the maximum instant. The list is built lazily on first use and then
 * stays fixed, so a new range needs a new adapter; count, lookup and index search all read that
 * one list.
 */
package cn.welverex.lzm.connector.widget

import cn.welverex.lzm.common.util.end
import cn.welverex.lzm.common.util.zero
import com.contrarywind.adapter.WheelAdapter
import java.util.Calendar
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.DurationUnit

class DateItemsAdapter(minDate: Long, maxDate: Long) : WheelAdapter<DateBean> {
    private val min = Calendar.getInstance().apply { timeInMillis = minDate }
    private val max = Calendar.getInstance().apply { timeInMillis = maxDate }

    private val items by lazy {
        buildItems()
    }

    private fun buildItems(): List<DateBean> {
        val items = arrayListOf<DateBean>()
        var index = Calendar.getInstance().apply {
            timeInMillis = min.timeInMillis
        }

        // Each item keeps min's time of day; e.g. min Monday 10:00 and max seven days later give
        // Monday through Sunday at 10:00, seven items, because the day landing exactly on max is
        // excluded.
        while (index.before(max)) {
            if (index[Calendar.DATE] == min[Calendar.DATE] && (end(index).timeInMillis - index.timeInMillis).milliseconds.toDouble(DurationUnit.MINUTES) > 30) {
                items.add(DateBean(index))
            } else if (index[Calendar.DATE] == max[Calendar.DATE] && (max.timeInMillis - (zero(max).timeInMillis)).milliseconds.toDouble(DurationUnit.MINUTES) > 30) {
                items.add(DateBean(index))
            } else {
                items.add(DateBean(index))
            }

            // A fresh Calendar each step keeps the items already stored from moving with the next
            // day.
            index = Calendar.getInstance().apply {
                timeInMillis = index.timeInMillis
                add(Calendar.DATE, 1)
            }
        }
        return items
    }


    override fun getItemsCount(): Int {
        return items.size
    }

    override fun getItem(index: Int): DateBean {
        return items[index]
    }

    override fun indexOf(o: DateBean?): Int {
        return items.indexOf(o)
    }
}
