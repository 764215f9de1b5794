/*
 * Shows a bottom-anchored dialog for choosing a date range and passes the chosen range to
 * OnTimeSelectListener as one string. It has two modes that share three RecyclerView wheel
 * pickers. In month mode, the year and month wheels pick a whole month. In custom mode, tapping
 * the start or end field sends later wheel changes into that field, and preset buttons fill both
 * fields from TimeUtil. The selection lives in mDate, mHour and mMinute, tiemType picks which
 * field a wheel change rewrites, and boolean_ picks how confirm builds its result.
 */
package cn.welverex.lzm.connector.common.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.common.manager.PickerLayoutManager
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import java.util.Calendar
import java.util.Locale

/**
 * Takes the host context and a callback that gets the confirmed range text. The callback runs only
 * from the confirm button, and only after custom-mode checks pass.
 */
class LzmTimePickerSbpDailog(mContext: Context,
                             private val OnTimeSelectListener: (result: String) -> Unit
) : Dialog(mContext,R.style.my_dialog_style) {
    /**
     * Kept for toasts, resource colors and adapter construction after the constructor ends.
     */
    val mContext: Context
    /**
     * Counts year entries added to mDateList. It is never reset, so later initTime calls add no
     * more years once it reaches 30.
     */
    private var mCount: Int = 0

    //adapter
    private lateinit var mDateAdapter: CommonAdapter<String>
    /**
     * Like mDateAdapter, these wrap the shared mutable lists directly, so each list change must be
     * followed by notifyDataSetChanged.
     */
    private lateinit var mHourAdapter: CommonAdapter<String>
    private lateinit var mMinuteAdapter: CommonAdapter<String>

    //layout manager
    private var mDatePickerLayoutManager: PickerLayoutManager? = null
    /**
     * Nullable, but assigned in initAdapter before any use, which is what the !! calls rely on.
     */
    private var mHourPickerLayoutManager: PickerLayoutManager? = null
    private var mMinutePickerLayoutManager: PickerLayoutManager? = null

    //data list
    private val mDateList = mutableListOf<String>()
    /**
     * mHourList holds "01" to "12" and mMinuteList holds the day numbers of the chosen month, both
     * zero-padded. This padding lets the joined text match the "yyyy/MM/dd" pattern parsed on
     * confirm.
     */
    private val mHourList = mutableListOf<String>()
    private val mMinuteList = mutableListOf<String>()

    //当前年月日
    private var mDate: String = ""
    /**
     * Both values are parsed with toInt in scrollDate, scrollHour and confirm, so initTime must
     * set them before any wheel or confirm callback runs.
     */
    private var mHour: String = ""
    private var mMinute: String = ""
    //时间筛选 开始时间结束时间
    private var tiemType = ""

    //true 按月选择, false 自定义时间段
    private var boolean_ = true

    /**
     * The layout must be inflated and set before initView, because every findViewById here reads
     * the content view.
     */
    init {
        this.mContext = mContext
        val view = LayoutInflater.from(mContext).inflate(R.layout.dialog_tiem_sbp_picker, null)
        setContentView(view)
        setLayout()

        initView()
    }

    /**
     * Wires all click listeners, then builds the pickers through initAdapter, then writes a
     * default range into the start and end fields.
     */
    private fun initView() {
        findViewById<ImageView>(R.id.ivCancel).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            var time = ""
            if (boolean_) {
                // In month mode, mDate holds the year and mHour the month, and
                // TimeUtil.getMonthLastDay gets that month's day count.
                val monthLastDay = TimeUtil.getMonthLastDay(mDate.toInt(),mHour.toInt())
                time = if (monthLastDay < 10){
                            "${mDate}/${mHour}0" + monthLastDay
                        }else {
                            "${mDate}/${mHour}/" + monthLastDay
                        }


                // Prepends day 01 of the selected month and a hyphen, so the text reads start-end.
                time = mDate + "/" + mHour + "/01-" + time
            } else {
                // The field text is written as mDate/mHour/mMinute or by TimeUtil presets. Both
                // are read with the same "yyyy/MM/dd" pattern so the two values can be compared as
                // numbers.
                val starTime = TimeUtil.dataForTime(findViewById<TextView>(R.id.tvStartTime).text.toString(), "yyyy/MM/dd")
                val endTime = TimeUtil.dataForTime(findViewById<TextView>(R.id.tvEndTime).text.toString(), "yyyy/MM/dd")

                // Rejects an end before the start with a toast. The dialog stays open and the
                // callback is not called.
                if (starTime > endTime) {
                    Toast.makeText(mContext, "结束日期不能小于开始日期", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                // The limit is 1000*60*60*24*365 = 31,536,000,000 ms. A gap of exactly 365 days
                // passes, one millisecond more is rejected.
                if (endTime - starTime > 1000L * 60 * 60 * 24 * 365) {
                    Toast.makeText(mContext, "最多可查询365天的数据", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                time = findViewById<TextView>(R.id.tvStartTime).text.toString() + "-" + findViewById<TextView>(R.id.tvEndTime).text.toString()
            }

            // Called only after the checks above pass, so the dialog closes only on an accepted
            // range.
            OnTimeSelectListener.let { it(time) }

            dismiss()

        }
        // Must run before the defaults below, because it ends in initTime, which sets mDate, mHour
        // and mMinute.
        initAdapter()

        // Month mode shows the year/month wheels and hides the day wheel with INVISIBLE, which
        // keeps its space. Clearing tiemType stops wheel changes from writing into the custom
        // fields.
        findViewById<TextView>(R.id.tvMoth).setOnClickListener {
            boolean_ = true
            tiemType = ""
            findViewById<TextView>(R.id.tvMoth).setTextColor(mContext.resources.getColor(R.color.color_0080FF))
            findViewById<TextView>(R.id.tvCustomTime).setTextColor(mContext.resources.getColor(R.color.c6))
            findViewById<ConstraintLayout>(R.id.llDateView).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rcvMinutePicker).visibility = View.INVISIBLE
            findViewById<RelativeLayout>(R.id.rlCustomView).visibility = View.GONE
            findViewById<View>(R.id.viewMonthLine).visibility = View.VISIBLE
            findViewById<View>(R.id.viewCustomLine).visibility = View.GONE
            // Resets month and day to today. mDateList is not rebuilt, because mCount has already
            // reached 30.
            initTime()
        }

        // Custom mode hides the wheels until the start or end field is tapped, and shows the day
        // wheel and custom fields.
        findViewById<TextView>(R.id.tvCustomTime).setOnClickListener {
            boolean_ = false
            tiemType = ""
            findViewById<TextView>(R.id.tvMoth).setTextColor(mContext.resources.getColor(R.color.c6))
            findViewById<TextView>(R.id.tvCustomTime).setTextColor(mContext.resources.getColor(R.color.color_0080FF))
            findViewById<ConstraintLayout>(R.id.llDateView).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rcvMinutePicker).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rlCustomView).visibility = View.VISIBLE
            findViewById<View>(R.id.viewMonthLine).visibility = View.GONE
            findViewById<View>(R.id.viewCustomLine).visibility = View.VISIBLE
            initTime()
        }

        // Making start the target means later changes on any wheel rewrite this field. The preset
        // highlights are cleared because the range is now being edited by hand.
        findViewById<TextView>(R.id.tvStartTime).setOnClickListener {
            tiemType = "start"
            findViewById<TextView>(R.id.tvStartTime).setBackgroundResource(R.drawable.shape_home_time_dialog_bg)
            findViewById<TextView>(R.id.tvEndTime).setBackgroundResource(R.drawable.shape_home_time_dialog_bg_false)
            findViewById<ConstraintLayout>(R.id.llDateView).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvWeeksday).setTextColor(mContext.resources.getColor(R.color.c6))
            findViewById<TextView>(R.id.tvMonthday).setTextColor(mContext.resources.getColor(R.color.c6))
            findViewById<TextView>(R.id.tvYesterMonth).setTextColor(mContext.resources.getColor(R.color.c6))
            findViewById<TextView>(R.id.tvWeeksday).setBackgroundResource(R.drawable.home_kanban_time_bg_false)
            findViewById<TextView>(R.id.tvMonthday).setBackgroundResource(R.drawable.home_kanban_time_bg_false)
            findViewById<TextView>(R.id.tvYesterMonth).setBackgroundResource(R.drawable.home_kanban_time_bg_false)
            // Writes the wheels' current selection into the field at once, even before the wheels
            // move.
            findViewById<TextView>(R.id.tvStartTime).text = mDate + "/" + mHour + "/" + mMinute

        }

        // Same as the start field, but later wheel changes go to the end field.
        findViewById<TextView>(R.id.tvEndTime).setOnClickListener {

            tiemType = "end"
            findViewById<TextView>(R.id.tvStartTime).setBackgroundResource(R.drawable.shape_home_time_dialog_bg_false)
            findViewById<TextView>(R.id.tvEndTime).setBackgroundResource(R.drawable.shape_home_time_dialog_bg)
            findViewById<ConstraintLayout>(R.id.llDateView).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvWeeksday).setTextColor(mContext.resources.getColor(R.color.c6))
            findViewById<TextView>(R.id.tvMonthday).setTextColor(mContext.resources.getColor(R.color.c6))
            findViewById<TextView>(R.id.tvYesterMonth).setTextColor(mContext.resources.getColor(R.color.c6))
            findViewById<TextView>(R.id.tvWeeksday).setBackgroundResource(R.drawable.home_kanban_time_bg_false)
            findViewById<TextView>(R.id.tvMonthday).setBackgroundResource(R.drawable.home_kanban_time_bg_false)
            findViewById<TextView>(R.id.tvYesterMonth).setBackgroundResource(R.drawable.home_kanban_time_bg_false)
            findViewById<TextView>(R.id.tvEndTime).text = mDate + "/" + mHour + "/" + mMinute
        }

        // Presets clear tiemType and hide the wheels, so later wheel changes cannot overwrite the
        // range they set. TimeUtil computes the start and end text.
        findViewById<TextView>(R.id.tvWeeksday).setOnClickListener {
            tiemType = ""
            findViewById<ConstraintLayout>(R.id.llDateView).visibility = View.GONE
            findViewById<TextView>(R.id.tvWeeksday).setTextColor(mContext.resources.getColor(R.color.c1))
            findViewById<TextView>(R.id.tvMonthday).setTextColor(mContext.resources.getColor(R.color.c6))
            findViewById<TextView>(R.id.tvYesterMonth).setTextColor(mContext.resources.getColor(R.color.c6))
            findViewById<TextView>(R.id.tvWeeksday).setBackgroundResource(R.drawable.home_kanban_time_bg)
            findViewById<TextView>(R.id.tvMonthday).setBackgroundResource(R.drawable.home_kanban_time_bg_false)
            findViewById<TextView>(R.id.tvYesterMonth).setBackgroundResource(R.drawable.home_kanban_time_bg_false)
            findViewById<TextView>(R.id.tvStartTime).setBackgroundResource(R.drawable.shape_home_time_dialog_bg_false)
            findViewById<TextView>(R.id.tvEndTime).setBackgroundResource(R.drawable.shape_home_time_dialog_bg_false)
            findViewById<TextView>(R.id.tvStartTime).text = TimeUtil.weekDate(0)
            findViewById<TextView>(R.id.tvEndTime).text = TimeUtil.weekDate(6)
        }

        // Fills the range from TimeUtil.monthDate(0) and monthDateLast(0) and highlights only this
        // preset.
        findViewById<TextView>(R.id.tvMonthday).setOnClickListener {
            tiemType = ""
            findViewById<ConstraintLayout>(R.id.llDateView).visibility = View.GONE
            findViewById<TextView>(R.id.tvWeeksday).setTextColor(mContext.resources.getColor(R.color.c6))
            findViewById<TextView>(R.id.tvMonthday).setTextColor(mContext.resources.getColor(R.color.c1))
            findViewById<TextView>(R.id.tvYesterMonth).setTextColor(mContext.resources.getColor(R.color.c6))
            findViewById<TextView>(R.id.tvWeeksday).setBackgroundResource(R.drawable.home_kanban_time_bg_false)
            findViewById<TextView>(R.id.tvMonthday).setBackgroundResource(R.drawable.home_kanban_time_bg)
            findViewById<TextView>(R.id.tvYesterMonth).setBackgroundResource(R.drawable.home_kanban_time_bg_false)
            findViewById<TextView>(R.id.tvStartTime).setBackgroundResource(R.drawable.shape_home_time_dialog_bg_false)
            findViewById<TextView>(R.id.tvEndTime).setBackgroundResource(R.drawable.shape_home_time_dialog_bg_false)
            findViewById<TextView>(R.id.tvStartTime).text = TimeUtil.monthDate(0)
            findViewById<TextView>(R.id.tvEndTime).text = TimeUtil.monthDateLast(0)
        }

        // Same steps as the other presets, with offset 1 passed to the TimeUtil month helpers.
        findViewById<TextView>(R.id.tvYesterMonth).setOnClickListener {
            tiemType = ""
            findViewById<ConstraintLayout>(R.id.llDateView).visibility = View.GONE
            findViewById<TextView>(R.id.tvWeeksday).setTextColor(mContext.resources.getColor(R.color.c6))
            findViewById<TextView>(R.id.tvMonthday).setTextColor(mContext.resources.getColor(R.color.c6))
            findViewById<TextView>(R.id.tvYesterMonth).setTextColor(mContext.resources.getColor(R.color.c1))
            findViewById<TextView>(R.id.tvWeeksday).setBackgroundResource(R.drawable.home_kanban_time_bg_false)
            findViewById<TextView>(R.id.tvMonthday).setBackgroundResource(R.drawable.home_kanban_time_bg_false)
            findViewById<TextView>(R.id.tvYesterMonth).setBackgroundResource(R.drawable.home_kanban_time_bg)
            findViewById<TextView>(R.id.tvStartTime).setBackgroundResource(R.drawable.shape_home_time_dialog_bg_false)
            findViewById<TextView>(R.id.tvEndTime).setBackgroundResource(R.drawable.shape_home_time_dialog_bg_false)
            findViewById<TextView>(R.id.tvStartTime).text = TimeUtil.monthDate(1)
            findViewById<TextView>(R.id.tvEndTime).text = TimeUtil.monthDateLast(1)
        }



        // Default range at open. No preset is highlighted and tiemType is empty.
        findViewById<TextView>(R.id.tvStartTime).text = TimeUtil.weekDate(0)
        findViewById<TextView>(R.id.tvEndTime).text = TimeUtil.weekDate(6)

    }

    /**
     * Builds three identical text adapters over the shared lists and attaches a
     * PickerLayoutManager to each wheel. Its selection listener writes into mDate, mHour or
     * mMinute. It ends with initTime, which needs all three adapters and managers to exist.
     */
    private fun initAdapter() {

        //年份
        mDateAdapter = object : CommonAdapter<String>(mContext, R.layout.item_date_time, mDateList) {
            override fun convert(holder: ViewHolder, s: String?, position: Int) {
                holder.setText(R.id.tv, s)
            }
        }
        mDatePickerLayoutManager = PickerLayoutManager(mContext, findViewById<RecyclerView>(R.id.rcvDatePicker), RecyclerView.VERTICAL, false, 5, 0.4f, true)
        findViewById<RecyclerView>(R.id.rcvDatePicker).layoutManager = mDatePickerLayoutManager
        findViewById<RecyclerView>(R.id.rcvDatePicker).adapter = mDateAdapter

        mDatePickerLayoutManager!!.setOnSelectedViewListener(object : PickerLayoutManager.OnSelectedViewListener {
            override fun onSelectedView(view: View?, position: Int) {
                // position indexes mDateList directly, so the list must not change between layout
                // and callback.
                mDate = mDateList[position]
                // A new year can change February's length, so the day list is rebuilt.
                scrollDate()

            }

        })

        //月份
        mHourAdapter = object : CommonAdapter<String>(mContext, R.layout.item_date_time, mHourList) {
            override fun convert(holder: ViewHolder, s: String?, position: Int) {
                holder.setText(R.id.tv, s)
            }
        }
        mHourPickerLayoutManager = PickerLayoutManager(mContext, findViewById<RecyclerView>(R.id.rcvHourPicker), RecyclerView.VERTICAL, false, 5, 0.4f, true)
        findViewById<RecyclerView>(R.id.rcvHourPicker).layoutManager = mHourPickerLayoutManager
        findViewById<RecyclerView>(R.id.rcvHourPicker).adapter = mHourAdapter

        mHourPickerLayoutManager!!.setOnSelectedViewListener(object : PickerLayoutManager.OnSelectedViewListener {
            override fun onSelectedView(view: View?, position: Int) {
                // A new month changes the day count, so scrollHour rebuilds the day list.
                mHour = mHourList[position]
                scrollHour()

            }
        })

        //自定义时间
        mMinuteAdapter = object : CommonAdapter<String>(mContext, R.layout.item_date_time, mMinuteList) {
            override fun convert(holder: ViewHolder, s: String?, position: Int) {
                holder.setText(R.id.tv, s)
            }
        }
        mMinutePickerLayoutManager = PickerLayoutManager(mContext, findViewById<RecyclerView>(R.id.rcvMinutePicker), RecyclerView.VERTICAL, false, 5, 0.4f, true)
        findViewById<RecyclerView>(R.id.rcvMinutePicker).layoutManager = mMinutePickerLayoutManager
        findViewById<RecyclerView>(R.id.rcvMinutePicker).adapter = mMinuteAdapter

        mMinutePickerLayoutManager!!.setOnSelectedViewListener(object : PickerLayoutManager.OnSelectedViewListener {
            override fun onSelectedView(view: View?, position: Int) {
                // Only the day wheel itself updates the field here. The year and month wheels do
                // it inside scrollDate and scrollHour.
                mMinute = mMinuteList[position]
                if (tiemType == "end") {
                    findViewById<TextView>(R.id.tvEndTime).text = mDate + "/" + mHour + "/" + mMinute
                } else if (tiemType == "start") {
                    findViewById<TextView>(R.id.tvStartTime).text = mDate + "/" + mHour + "/" + mMinute
                }
            }
        })

        initTime()

    }

    /**
     * Rebuilds mMinuteList for the current year and month and keeps the previous day when it still
     * exists. Otherwise it clamps to the last day. For example, if the held day is 31 and
     * getMonthLastDay returns 30, then min > max and index 29 ("30") is chosen. The active field,
     * if any, is then rewritten.
     */
    private fun scrollDate() {
        val max = TimeUtil.getMonthLastDay(mDate.toInt(), mHour.toInt())
        // Read before the list is cleared, because the old day is needed for the clamp.
        val min: Int = mMinute.toInt()
        mMinuteList.clear()
        for (i in 1..max) {
            mMinuteList.add(if (i < 10) "0$i" else "$i")
        }
        mMinuteAdapter.notifyDataSetChanged()

        // Indexes are day-1 because the list starts at day 1.
        if (min <= max) {
            mMinutePickerLayoutManager!!.scrollToPosition(min - 1)
            mMinute = mMinuteList[min - 1]
        } else {
            mMinutePickerLayoutManager!!.scrollToPosition(max - 1)
            mMinute = mMinuteList[max - 1]
        }

        if (tiemType == "end") {
            findViewById<TextView>(R.id.tvEndTime).text = mDate + "/" + mHour + "/" + mMinute
        } else if (tiemType == "start") {
            findViewById<TextView>(R.id.tvStartTime).text = mDate + "/" + mHour + "/" + mMinute
        }
    }


    /**
     * Same rebuild and clamp as scrollDate, run when the month wheel changes instead of the year
     * wheel.
     */
    private fun scrollHour() {
        val max: Int = TimeUtil.getMonthLastDay(mDate.toInt(), mHour.toInt())
        val min: Int = mMinute.toInt()
        mMinuteList.clear()
        for (i in 1..max) {
            mMinuteList.add(if (i < 10) "0$i" else "$i")
        }
        mMinuteAdapter.notifyDataSetChanged()

        if (min <= max) {
            mMinutePickerLayoutManager!!.scrollToPosition(min - 1)
            mMinute = mMinuteList[min - 1]
        } else {
            mMinutePickerLayoutManager!!.scrollToPosition(max - 1)
            mMinute = mMinuteList[max - 1]
        }

        if (tiemType == "end") {
            findViewById<TextView>(R.id.tvEndTime).text = mDate + "/" + mHour + "/" + mMinute
        } else if (tiemType == "start") {
            findViewById<TextView>(R.id.tvStartTime).text = mDate + "/" + mHour + "/" + mMinute
        }
    }


    /**
     * Resets all wheels to today's date. The year list gets 30 entries, indexes 0–14 holding
     * year-15 to year-1, index 15 the current year and 16–29 year+1 to year+14. So index 15 is
     * always today's year. The month and day lists are cleared and refilled on every call.
     */
    private fun initTime() {
        val calendar = Calendar.getInstance(Locale.CHINA)
        val year: Int = calendar.get(Calendar.YEAR)
        val month: Int = calendar.get(Calendar.MONTH) + 1
        val day: Int = calendar.get(Calendar.DAY_OF_MONTH)
        // Today's month length sizes the day list, so day-1 below is always in range.
        val max: Int = TimeUtil.getMonthLastDay(year, month)
        // Guarded by mCount instead of clearing mDateList, so repeated calls keep a single copy of
        // the years.
        while (mCount < 30) {
            if (mCount < 15) {
                mDateList.add((calendar.get(Calendar.YEAR) - (15 - mCount)).toString())
            } else if (mCount == 15) {
                mDateList.add(calendar.get(Calendar.YEAR).toString())
            } else mDateList.add((calendar.get(Calendar.YEAR)  + (mCount - 15)).toString())
            mCount++
        }
        mHourList.clear()
        for (i in 1..12) {
            mHourList.add(if (i < 10) "0$i" else "$i")
        }
        mMinuteList.clear()
        for (i in 1..max) {
            mMinuteList.add(if (i < 10) "0$i" else "$i")
        }
        mDateAdapter.notifyDataSetChanged()
        // Each notify comes before its scroll so the manager lays out the new items before
        // positioning.
        mDatePickerLayoutManager!!.scrollToPosition(15)
        mDate = mDateList[15]

        mHourAdapter.notifyDataSetChanged()
        // Calendar.MONTH is zero-based, so month was shifted up by 1 above, and month-1 is again
        // the list index.
        mHourPickerLayoutManager!!.scrollToPosition(month - 1)
        mHour = mHourList[month - 1]

        mMinuteAdapter.notifyDataSetChanged()
        mMinutePickerLayoutManager!!.scrollToPosition(day - 1)
        mMinute = mMinuteList[day - 1]
    }

    /**
     * Makes the dialog fill the screen width and sit at the bottom. The decor padding is zeroed so
     * the content reaches the screen edges. The keyboard is kept hidden because the dialog has no
     * text input.
     */
    private fun setLayout() {
        val window: Window? = window
        if (window != null) {
            window.decorView.setPadding(0, 0, 0, 0)
            val params: WindowManager.LayoutParams = window.attributes
            // 设置窗口宽高
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = params

            // 设置窗口位置
            window.setGravity(Gravity.BOTTOM)
            //设置弹窗动画
            window.setWindowAnimations(R.style.Animation_Bottom_dialog)
            //软键盘
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        }
    }
}
