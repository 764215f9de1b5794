package cn.welverex.sbp.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.patrol.SbpPatrolTaskRouterList
import cn.welverex.sbp.utils.modifyColor
import java.text.SimpleDateFormat
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class HeaderTimerTaskView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
) : ConstraintLayout(context, attr) {

    private val TAG = "HeaderTimerTaskView"
    val coroutineScope = CoroutineScope(Job() + Dispatchers.Main)

    init {
        LayoutInflater.from(context).inflate(R.layout.sbp_header_timer_task_view, this, true)
    }

    fun bind(data: SbpPatrolTaskRouterList) {
        if (!data.endTime.isNullOrEmpty()) {
            // Cancelling the scope's children stops any ticker started by an earlier bind. The
            // scope itself stays active, so a later bind can start a new ticker.
            coroutineScope.coroutineContext.cancelChildren()
            // Duration from start to end, passed to TimeUtil.getTimeForM and shown in minutes
            // after the range.
            val h = TimeUtil.getTimeForM(TimeUtil.dataForTime(data.endTime) - TimeUtil.dataForTime(data.startTime))
            val tail = "（${h}分钟）"
            findViewById<TextView>(R.id.tvTime).text = "${data.startTime} 至 ${data.endTime} $tail".modifyColor(context, R.color.c5, R.color.c1, tail)
        } else {
            coroutineScope.coroutineContext.cancelChildren()
            if (data.startTime.isNotEmpty()) {
                // Elapsed milliseconds since the start time. It is bumped by one second before
                // each render, so a task started 90 s ago first shows 00:01:31.
                var ms = System.currentTimeMillis() - TimeUtil.dataForTime(data.startTime)
                coroutineScope.launch {
                    // Runs on the Main dispatcher, so the TextView is updated on the UI thread.
                    // The loop ends only when coroutineScope or its children are cancelled.
                    while (true) {
                        ms += 1000

                        //时分秒
                        val sdf = SimpleDateFormat("HH:mm:ss")
                        //设置成UTC时间
                        sdf.timeZone = TimeZone.getTimeZone("GMT+00:00")
                        // Formatting a duration as a UTC clock time makes HH wrap at 24 hours: 25
                        // hours elapsed shows 01:00:00.
                        val hms = sdf.format(ms)
                        val text = "开始于:${data.startTime} (已用时$hms)"
                        findViewById<TextView>(R.id.tvTime).text = text.modifyColor(context, R.color.c5, R.color.c1, hms)
                        delay(1000)
                    }
                }
            }
        }


    }
}
