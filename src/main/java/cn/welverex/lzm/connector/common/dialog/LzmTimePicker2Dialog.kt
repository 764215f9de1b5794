/*
 * Lets the user pick a date, hour and minute from the current moment up to 30 days ahead, using
 * three wheel lists in a bottom dialog. init sets the layout, then initView binds the buttons and
 * builds the three adapters, and initTime fills the lists. Picking a date rebuilds the hour and
 * minute lists through scrollDate, and picking an hour rebuilds the minute list through
 * scrollHour. Each rebuild resets the lower wheels to their first entry and updates the matching
 * selection field. Confirm joins the three selections into "yyyy-MM-dd HH:mm" text for the
 * listener.
 */
package cn.welverex.lzm.connector.common.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.common.manager.PickerLayoutManager
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import java.util.Calendar
import java.util.Locale

/**
 * 日期时间选择（日，小时，分钟）
 **/
class LzmTimePicker2Dialog(
    val mContext: Context,
    private val OnTimeSelectListener: (time: String) -> Unit
) : Dialog(mContext, R.style.my_dialog_style) {

    /**
     * These backing lists are shared with the adapters by reference, so they are cleared and
     * refilled in place and the adapters show the new items after notifyDataSetChanged.
     */
    private val mDateList = ArrayList<String>()
    private val mHourList = ArrayList<String>()
    private val mMinuteList = ArrayList<String>()

    /**
     * The current choice on each wheel is kept in display form: mHour and mMinute carry the 时 and
     * 分 suffixes until confirm strips them.
     */
    private var mDate: String = ""
    private var mHour: String = ""
    private var mMinute: String = ""

    /**
     * The layout managers are nullable but are assigned in initAdapter before any use, and the
     * later !! calls rely on that order.
     */
    private lateinit var mDateAdapter: CommonAdapter<String>
    private var mDatePickerLayoutManager: PickerLayoutManager? = null
    private lateinit var mHourAdapter: CommonAdapter<String>
    private var mHourPickerLayoutManager: PickerLayoutManager? = null
    private lateinit var mMinuteAdapter: CommonAdapter<String>
    private var mMinutePickerLayoutManager: PickerLayoutManager? = null

    /**
     * Counts the days added after the first date. It is a field that is never reset, so initTime
     * can fill the date list only once per dialog.
     */
    private var mCount = 0

    /**
     * setContentView must come before initView, because initView looks up every view by id.
     */
    init {
        setContentView(LayoutInflater.from(mContext).inflate(R.layout.dialog_time_picker_2_layout, null))
        setLayout()
        initView()
    }

    private fun initView() {
        this.findViewById<TextView>(R.id.tvCancel).setOnClickListener { this.dismiss() }
        this.findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            // For example, mDate "yyyy-MM-dd", mHour "09时" and mMinute "05分" give "yyyy-MM-dd
            // 09时:05分", which the two replaces turn into "yyyy-MM-dd 09:05".
            OnTimeSelectListener("$mDate $mHour:$mMinute".replace("时", "").replace("分", ""))
            this.dismiss()
        }
        initAdapter()
    }

    private fun initAdapter() {
        mDateAdapter = object : CommonAdapter<String>(mContext, R.layout.item_date_time, mDateList) {
            override fun convert(holder: ViewHolder, s: String?, position: Int) {
                holder.setText(R.id.tv, s)
            }
        }
        // All three wheels use the same constructor arguments, so they look and behave alike.
        mDatePickerLayoutManager = PickerLayoutManager(
            mContext,
            this.findViewById<RecyclerView>(R.id.rcvDatePicker),
            DividerItemDecoration.VERTICAL,
            false,
            5,
            0.4f,
            true
        )
        this.findViewById<RecyclerView>(R.id.rcvDatePicker).layoutManager = mDatePickerLayoutManager
        this.findViewById<RecyclerView>(R.id.rcvDatePicker).adapter = mDateAdapter
        mDatePickerLayoutManager!!.setOnSelectedViewListener(object : PickerLayoutManager.OnSelectedViewListener {
            override fun onSelectedView(view: View?, position: Int) {
                // Choosing a date rebuilds the hour and minute wheels, so that on today's date no
                // time earlier than now is offered.
                mDate = mDateList[position]
                scrollDate()
            }
        })


        mHourAdapter = object : CommonAdapter<String>(mContext, R.layout.item_date_time, mHourList) {
            override fun convert(holder: ViewHolder, s: String?, position: Int) {
                holder.setText(R.id.tv, s)
            }
        }
        mHourPickerLayoutManager = PickerLayoutManager(
            mContext,
            this.findViewById<RecyclerView>(R.id.rcvHourPicker),
            DividerItemDecoration.VERTICAL,
            false,
            5,
            0.4f,
            true
        )
        this.findViewById<RecyclerView>(R.id.rcvHourPicker).layoutManager = mHourPickerLayoutManager
        this.findViewById<RecyclerView>(R.id.rcvHourPicker).adapter = mHourAdapter
        mHourPickerLayoutManager!!.setOnSelectedViewListener(object : PickerLayoutManager.OnSelectedViewListener {
            override fun onSelectedView(view: View?, position: Int) {
                // Changing the hour rebuilds only the minutes. The hour list stays as scrollDate
                // or initTime built it.
                mHour = mHourList[position]
                scrollHour()
            }
        })

        mMinuteAdapter = object : CommonAdapter<String>(mContext, R.layout.item_date_time, mMinuteList) {
            override fun convert(holder: ViewHolder, s: String?, position: Int) {
                holder.setText(R.id.tv, s)
            }
        }
        mMinutePickerLayoutManager = PickerLayoutManager(
            mContext,
            this.findViewById<RecyclerView>(R.id.rcvMinutePicker),
            DividerItemDecoration.VERTICAL,
            false,
            5,
            0.4f,
            true
        )
        this.findViewById<RecyclerView>(R.id.rcvMinutePicker).layoutManager = mMinutePickerLayoutManager
        this.findViewById<RecyclerView>(R.id.rcvMinutePicker).adapter = mMinuteAdapter
        mMinutePickerLayoutManager!!.setOnSelectedViewListener(object : PickerLayoutManager.OnSelectedViewListener {
            override fun onSelectedView(view: View?, position: Int) {
                // Minute is the last wheel, so selecting it only records the value.
                mMinute = mMinuteList[position]
            }
        })

        // initTime runs last because it needs the adapters and layout managers created above.
        initTime()
    }

    /**
     * Builds today's date in the same zero-padded yyyy-MM-dd form that initTime uses, then
     * compares mDate with it. If they match, hours start at the current hour and minutes at the
     * current minute. Otherwise both lists cover the whole day (00–23, 00–59). Example: at 14:37
     * today, the hours are 14时..23时 and the minutes are 37分..59分.
     */
    private fun scrollDate() {
        val cal = Calendar.getInstance(Locale.CHINA)
        val month = cal[Calendar.MONTH] + 1
        val day = cal[Calendar.DAY_OF_MONTH]
        val mMonth = if (month < 10) "0$month" else month.toString()
        val mDay = if (day < 10) "0$day" else day.toString()
        if (mDate == cal[Calendar.YEAR].toString() + "-" + mMonth + "-" + mDay) {
            var hour = cal[Calendar.HOUR_OF_DAY]
            var minute = cal[Calendar.MINUTE]
            mHourList.clear()
            while (hour <= 23) {
                mHourList.add((if (hour < 10) "0$hour" else hour.toString()) + "时")
                hour++
            }
            mMinuteList.clear()
            while (minute <= 59) {
                mMinuteList.add((if (minute < 10) "0$minute" else minute.toString()) + "分")
                minute++
            }
        } else {
            var hour = 0
            mHourList.clear()
            while (hour <= 23) {
                mHourList.add((if (hour < 10) "0$hour" else hour.toString()) + "时")
                hour++
            }
            var minute = 0
            mMinuteList.clear()
            while (minute <= 59) {
                mMinuteList.add((if (minute < 10) "0$minute" else minute.toString()) + "分")
                minute++
            }
        }
        // Both wheels jump back to position 0 and the selection fields are set to match, since the
        // old positions may no longer exist in the new lists.
        mHourAdapter.notifyDataSetChanged()
        mHourPickerLayoutManager!!.scrollToPosition(0)
        mMinuteAdapter.notifyDataSetChanged()
        mMinutePickerLayoutManager!!.scrollToPosition(0)
        mHour = mHourList[0]
        mMinute = mMinuteList[0]
    }

    /**
     * On today's date, minutes start at the current minute only while the chosen hour is not later
     * than the current hour. A later hour gets 00..59. Example at 14:37: choosing 14时 gives
     * 37分..59分, and choosing 15时 gives 00分..59分. The 时 suffix is removed before toInt.
     */
    private fun scrollHour() {
        val cal = Calendar.getInstance(Locale.CHINA)
        val month = cal[Calendar.MONTH] + 1
        val day = cal[Calendar.DAY_OF_MONTH]
        val mMonth = if (month < 10) "0$month" else month.toString()
        val mDay = if (day < 10) "0$day" else day.toString()
        if (mDate == cal[Calendar.YEAR].toString() + "-" + mMonth + "-" + mDay) {
            val cur = cal[Calendar.HOUR_OF_DAY]
            var minute: Int = cal[Calendar.MINUTE]
            if (mHour.replace("时", "").toInt() > cur) {
                minute = 0
            }
            mMinuteList.clear()
            while (minute <= 59) {
                mMinuteList.add((if (minute < 10) "0$minute" else minute.toString()) + "分")
                minute++
            }
        } else {
            var minute = 0
            mMinuteList.clear()
            while (minute <= 59) {
                mMinuteList.add((if (minute < 10) "0$minute" else minute.toString()) + "分")
                minute++
            }
        }
        mMinuteAdapter.notifyDataSetChanged()
        mMinutePickerLayoutManager!!.scrollToPosition(0)
        mMinute = mMinuteList[0]
    }

    /**
     * Builds the date list. The first entry is today, or tomorrow when the clock reads 23:59, and
     * it is followed by 30 more consecutive days, 31 entries in all.
     */
    private fun initTime() {
        val cal = Calendar.getInstance(Locale.CHINA)
        // 按日历当前日期生成 yyyy-MM-dd
        val dateText = {
            val month = cal[Calendar.MONTH] + 1
            val day = cal[Calendar.DAY_OF_MONTH]
            val mMonth = if (month < 10) "0$month" else month.toString()
            val mDay = if (day < 10) "0$day" else day.toString()
            cal[Calendar.YEAR].toString() + "-" + mMonth + "-" + mDay
        }

        if (cal[Calendar.HOUR_OF_DAY] >= 23 && cal[Calendar.MINUTE] >= 59) {
            cal.add(Calendar.DAY_OF_MONTH, 1)
            mDateList.add(dateText())
        } else {
            mDateList.add(dateText())
        }

        while (mCount < 30) {
            cal.add(Calendar.DAY_OF_MONTH, 1)
            mDateList.add(dateText())
            mCount++
        }
        // Adding whole days leaves the time of day unchanged, so these are still the current hour
        // and minute.
        var hour = cal[Calendar.HOUR_OF_DAY]
        var minute = cal[Calendar.MINUTE]

        mHourList.clear()
        while (hour <= 23) {
            mHourList.add((if (hour < 10) "0$hour" else hour.toString()) + "时")
            hour++
        }

        mMinuteList.clear()
        while (minute <= 59) {
            mMinuteList.add((if (minute < 10) "0$minute" else minute.toString()) + "分")
            minute++
        }

        // Each list is refreshed and its wheel is reset to position 0, so the initial selection
        // fields match what is shown.
        mDateAdapter.notifyDataSetChanged()
        mDatePickerLayoutManager!!.scrollToPosition(0)
        mDate = mDateList[0]
        mHourAdapter.notifyDataSetChanged()
        mHourPickerLayoutManager!!.scrollToPosition(0)
        mHour = mHourList[0]
        mMinuteAdapter.notifyDataSetChanged()
        mMinutePickerLayoutManager!!.scrollToPosition(0)
        mMinute = mMinuteList[0]
    }

    /**
     * Makes the window full width and content height, pins it to the bottom with the bottom-slide
     * animation, and keeps the soft keyboard hidden. If window is null, nothing here runs.
     */
    private fun setLayout() {
        window?.run {
            decorView.setPadding(0, 0, 0, 0)
            val lp = attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            attributes = lp
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.Animation_Bottom_dialog)
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        }
    }
}
