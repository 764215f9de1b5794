/*
 * Pairs a date wheel and a half-hour time wheel inside an inflated layout, with the time wheel
 * rebuilt for whichever date is chosen. The constructor fills in a default range from now to seven
 * days ahead plus both adapters, and onFinishInflate then attaches them to the wheels and starts
 * both at the first item. Picking a date replaces the time adapter, setTimeInterval replaces both,
 * and currentTime reads the result back from the time wheel.
 */
package cn.welverex.lzm.connector.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import cn.welverex.lzm.connector.R
import com.contrarywind.listener.OnItemSelectedListener
import com.contrarywind.view.WheelView
import java.util.Calendar

/**
 * description：日历组件
 */

class DateTimePicker : LinearLayout {
    private var minDate: Long
    private var maxDate: Long
    private var selected: Calendar
    private var dateItemsAdapter: DateItemsAdapter
    private var timeItemsAdapter: TimeItemsAdapter

    /**
     * Only this XML constructor exists, so every field is set here before onFinishInflate hands
     * the adapters to the wheels.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_date_time_picker, this)
        minDate = Calendar.getInstance().timeInMillis
        maxDate = Calendar.getInstance().apply { add(Calendar.DATE, 7) }.timeInMillis
        selected = Calendar.getInstance()
        dateItemsAdapter = DateItemsAdapter(minDate, maxDate)
        timeItemsAdapter = TimeItemsAdapter(minDate, maxDate, selected.timeInMillis)
    }

    fun setTimeInterval(minDate: Long, maxDate: Long) {
        this.minDate = minDate
        this.maxDate = maxDate
        dateItemsAdapter = DateItemsAdapter(minDate, maxDate)
        findViewById<WheelView>(R.id.wvDate).run {
            adapter = dateItemsAdapter
        }

        // An empty date range leaves the previous selection in place, so the time list is then
        // built around the old date.
        if (dateItemsAdapter.itemsCount > 0) {
            selected = dateItemsAdapter.getItem(0).date
        }
        timeItemsAdapter = TimeItemsAdapter(minDate, maxDate, selected.timeInMillis)
        findViewById<WheelView>(R.id.wvTime).run {
            adapter = timeItemsAdapter
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        initView()
    }

    private fun initView() {

        findViewById<WheelView>(R.id.wvDate).run {
            setCyclic(false)
        }
        findViewById<WheelView>(R.id.wvTime).run {
            setCyclic(false)
        }
        findViewById<WheelView>(R.id.wvDate).run {
            adapter = dateItemsAdapter
        }
        findViewById<WheelView>(R.id.wvTime).run {
            adapter = timeItemsAdapter
        }

        findViewById<WheelView>(R.id.wvDate).setTextSize(14f)
        findViewById<WheelView>(R.id.wvTime).setTextSize(14f)
        findViewById<WheelView>(R.id.wvDate).run {
            currentItem = 0
        }
        findViewById<WheelView>(R.id.wvTime).run {
            currentItem = 0
        }

        // Each date choice builds a new time list around that day's Calendar, which carries the
        // range minimum's time of day.
        findViewById<WheelView>(R.id.wvDate).setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                selected = dateItemsAdapter.getItem(index).date
                val oldTime = dateItemsAdapter.getItem(index)

                timeItemsAdapter = TimeItemsAdapter(minDate, maxDate, oldTime.date.timeInMillis)
                selected = oldTime.date
                findViewById<WheelView>(R.id.wvTime).run {
                    adapter = timeItemsAdapter
                }
            }

        })

    }

    /**
     * Returns the instant of the slot under the time wheel, or 0 when that wheel holds no
     * TimeItemsAdapter; slots are read by index, so the list needs at least one entry.
     */
    fun currentTime(): Long {
        val adapter = findViewById<WheelView>(R.id.wvTime).adapter
        if (adapter !is TimeItemsAdapter) {
            return 0L
        }
        val item = adapter.getItem(findViewById<WheelView>(R.id.wvTime).currentItem)
        return item.date.timeInMillis
    }
}
