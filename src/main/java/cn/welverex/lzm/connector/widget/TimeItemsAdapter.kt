/*
 * Lists half-hour slots for the time wheel over one 48-step run starting at zero(selected),
 * keeping only slots strictly inside the min to max range; the list is built once, lazily, on
 * first use.
 */
package cn.welverex.lzm.connector.widget

import cn.welverex.lzm.common.util.zero
import com.contrarywind.adapter.WheelAdapter
import java.util.Calendar

class TimeItemsAdapter(minDate: Long, maxDate: Long, selected: Long) : WheelAdapter<TimeBean> {
    private val min = Calendar.getInstance().apply { timeInMillis = minDate }
    private val max = Calendar.getInstance().apply { timeInMillis = maxDate }
    private val selected = Calendar.getInstance().apply { timeInMillis = selected }


    private val items by lazy {
        buildItems()
    }

    private fun buildItems(): List<TimeBean> {
        val items = arrayListOf<TimeBean>()
        var index = zero(selected)

        // 48 half-hour slots covering one day
        repeat(48) {
            // Both bounds are exclusive: with min at 10:10 a 10:00 slot is dropped and a 10:30
            // slot kept, and a slot exactly equal to min or max is dropped too.
            if (index.after(min) && index.before(max)) {
                items.add(TimeBean(index))
            }

            // Cloning before adding keeps each stored TimeBean's Calendar from moving with the
            // next step.
            index = index.clone() as Calendar
            index.add(Calendar.MINUTE, 30)

        }


        return items
    }


    override fun getItemsCount(): Int {
        return items.size
    }

    override fun getItem(index: Int): TimeBean {
        return items[index]
    }

    override fun indexOf(o: TimeBean?): Int {
        return items.indexOf(o)
    }

}
