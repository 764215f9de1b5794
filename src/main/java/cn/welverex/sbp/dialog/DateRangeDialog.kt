/*
 * A dialog lets the user pick a day range on a month calendar and hands the chosen bounds, as
 * epoch milliseconds, to listener. show seeds startTime and endTime before the fragment is
 * attached. onStart copies them onto the calendar and the two header labels, and the range-select
 * callback rewrites them as the user taps. Confirming passes the current pair to listener and
 * dismisses; cancelling dismisses without calling it.
 */
package cn.welverex.sbp.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.util.getScreenHeight
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.setSvgImage
import cn.welverex.lzm.common.util.toast
import cn.welverex.sbp.R
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import kotlinx.android.synthetic.main.sbp_dialog_date_range.view.*
import java.util.Date

class DateRangeDialog : DialogFragment() {
    /**
     * Selection bounds in epoch milliseconds, shared by show, onStart, the range-select callback
     * and the confirm button.
     */
    private var startTime: Long? = null
    private var endTime: Long? = null

    /**
     * Receives the start and end on confirm. The end can be null there if the calendar reported a
     * null end day, because confirm only blocks when both bounds are null.
     */
    var listener: ((Long?, Long?) -> Unit)? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Clears the window background so only what the inflated layout draws is visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.sbp_dialog_date_range, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().ivLeft.setSvgImage(R.drawable.sbp_svg_left, R.color.c12)
        requireView().ivRight.setSvgImage(R.drawable.sbp_svg_right, R.color.c12)

        requireView().tvCancel.setOnClickListener {
            dismissAllowingStateLoss()
        }

        requireView().tvSure.setOnClickListener {
            // Both bounds are needed to reject; a single null bound still reaches listener.
            if (startTime == null && endTime == null) {
                toast("数据出错，请关闭弹窗重新选择")
                return@setOnClickListener
            }
            listener?.invoke(startTime, endTime)
            dismissAllowingStateLoss()
        }

        requireView().ivLeft.setOnClickListener {
            requireView().viewCalendar.scrollToPre(true)
        }
        requireView().ivRight.setOnClickListener {
            requireView().viewCalendar.scrollToNext(true)
        }
        requireView().viewCalendar.setOnMonthChangeListener { year, month ->
            requireView().tvMonth.text = "${year}年${month}月"
        }
        requireView().viewCalendar.setOnCalendarRangeSelectListener(object :
            CalendarView.OnCalendarRangeSelectListener {
            override fun onCalendarSelectOutOfRange(calendar: Calendar?) {
            }

            override fun onSelectOutOfRange(calendar: Calendar?, isOutOfMinRange: Boolean) {
            }

            override fun onCalendarRangeSelect(calendar: Calendar?, isEnd: Boolean) {
                // A first tap makes the range cover that whole day, from 00:00:00 to 23:59:59. A
                // second tap moves only endTime, to the last second of its own day, and keeps the
                // first tap's start.
                if (!isEnd) {
                    setThisDay(calendar?.timeInMillis ?: System.currentTimeMillis())
                } else {
                    endTime = calendar?.let {
                        val ymd = getYmd(it.timeInMillis)
                        TimeUtil.dataForTime("${ymd.first}-${ymd.second}-${ymd.third} 23:59:59", "yyyy-MM-dd HH:mm:ss")
                    }
                }
                // Both header labels are refreshed after every tap, so after a first tap they show
                // the same day.
                startTime?.let {
                    setMonth(it, true)
                }
                endTime?.let {
                    setMonth(it, false)
                }
            }
        })

    }

    override fun onStart() {
        super.onStart()
        val calendarView = requireView().viewCalendar
        // show always fills both fields, so the else branch runs only when they are still null at
        // start.
        if (startTime != null && endTime != null) {
            val startYmd = getYmd(startTime!!)
            val startYear = startYmd.first
            val startMonth = startYmd.second
            val startDay = startYmd.third
            val endYmd = getYmd(endTime!!)
            val endYear = endYmd.first
            val endMonth = endYmd.second
            val endDay = endYmd.third

            calendarView.setSelectCalendarRange(
                startYear, startMonth, startDay,
                endYear, endMonth, endDay
            )
            // Scrolls to the selected range, then writes the start label before the end label, so
            // tvMonth ends up showing the end month.
            calendarView.scrollToSelectCalendar()

            setMonth(startYear, startMonth, startDay, true)
            setMonth(endYear, endMonth, endDay, false)
        } else {
            // With no stored range, the calendar jumps to today and both labels show today.
            calendarView.scrollToCurrent()
            setMonth(calendarView.curYear, calendarView.curMonth, calendarView.curDay, true)
            setMonth(calendarView.curYear, calendarView.curMonth, calendarView.curDay, false)
        }
    }

    override fun onResume() {
        // Applied on every resume as 85% of screen width and 70% of height; a 1080 px wide screen
        // gives 918 px.
        val width = (requireContext().getScreenWidth() * 0.85).toInt()

        val height = (requireContext().getScreenHeight() * 0.7).toInt()

        dialog?.window?.setLayout(width, height)
        super.onResume()
    }

    private fun setMonth(time: Long, start: Boolean) {
        val ymd = getYmd(time)
        setMonth(ymd.first, ymd.second, ymd.third, start)
    }

    /**
     * 设置日期
     */
    private fun setMonth(year: Int, month: Int, day: Int, start: Boolean) {
        // getInstance keeps the current time of day and replaces only the date fields. month is
        // 1-based here and becomes Calendar's 0-based value, so 3 becomes 2.
        val cal = java.util.Calendar.getInstance()
        cal.set(java.util.Calendar.YEAR, year)
        cal.set(java.util.Calendar.MONTH, month - 1)
        cal.set(java.util.Calendar.DATE, day)
        var dayOfWeek = cal[java.util.Calendar.DAY_OF_WEEK]
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7) in every locale; WEEK_ARRAY starts with Sunday
        dayOfWeek--
        var week = ""
        // If the index falls outside the seven labels, the weekday suffix stays empty.
        if (dayOfWeek >= 0 && dayOfWeek < WEEK_ARRAY.size) {
            week = WEEK_ARRAY[dayOfWeek]
        }

        // This shared caption follows whichever date was written last.
        requireView().tvMonth.text = "${year}年${month}月"
        if (start) {
            requireView().tvYear.text = "${year}年"
            requireView().tvDay.text = "${month}月${day}日$week"
        } else {
            requireView().tvYear2.text = "${year}年"
            requireView().tvDay2.text = "${month}月${day}日$week"
        }

    }

    private fun setThisDay(time: Long) {
        val ymd = getYmd(time)
        val year = ymd.first
        val month = ymd.second
        val day = ymd.third
        // The fields are not zero-padded, so day 5 of month 3 is passed as 3-5. The same day
        // yields both the first and the last second.
        startTime = TimeUtil.dataForTime("$year-$month-$day 00:00:00", "yyyy-MM-dd HH:mm:ss")
        endTime = TimeUtil.dataForTime("$year-$month-$day 23:59:59", "yyyy-MM-dd HH:mm:ss")
    }

    /**
     * 获取年-月-日
     */
    private fun getYmd(time: Long): Triple<Int, Int, Int> {
        // Uses the default time zone, so the same millis can give a different day on another
        // device setting.
        val calendar: java.util.Calendar = java.util.Calendar.getInstance()
        calendar.time = Date(time)
        val year = calendar[java.util.Calendar.YEAR]
        val month = calendar[java.util.Calendar.MONTH] + 1
        val day = calendar[java.util.Calendar.DAY_OF_MONTH]
        return Triple(year, month, day)
    }


    fun show(manager: FragmentManager, tag: String?, startTime: Long?, endTime: Long?) {
        // Falls back to now, but if either argument is null, setThisDay then replaces both bounds
        // with today's start and end. A given start paired with a null end is discarded.
        this.startTime = startTime ?: System.currentTimeMillis()
        this.endTime = endTime ?: System.currentTimeMillis()
        if (startTime == null || endTime == null) {
            setThisDay(System.currentTimeMillis())
        }

        // Bounds are stored before the fragment is attached so that onStart can read them.
        super.show(manager, tag)
    }


    companion object {
        /**
         * Indexed by DAY_OF_WEEK minus one.
         */
        private val WEEK_ARRAY = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")
    }
}
