/*
 * Lets the user put a ticket task on hold with a reason and either an end time or an indefinite
 * hold, then submits it. setup wires the listeners and loads the "hang-up" reply templates into
 * valueList in the background. pickInput picks a reason from those templates, and pickTime fetches
 * the allowed day range before chaining a date dialog and a time dialog that fill tvTime.
 * setButtonStatus is re-run after every input change so the submit button matches the current
 * mode. submit converts the chosen time, sends it through sbpVm.hungUp, and on success shows a tip
 * and opens SbpOrderDetailAty.
 */
package cn.welverex.sbp.ui.home.order

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.ViewUtil
import cn.welverex.lzm.common.util.toast
import cn.welverex.sbp.R
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.service.vm.replyTemplateListAwait
import cn.welverex.sbp.utils.initSbpBar
import cn.welverex.sbp.utils.result
import com.alibaba.android.arouter.facade.annotation.Route
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import kotlinx.android.synthetic.main.sbp_activity_hang_up.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Calendar

@Route(path = "/sbp/SbpHangUpAty")
class SbpHangUpAty : BaseActivity() {

    /**
     * Stays null until the template request in setup finishes, so pickInput may run with no list
     * and then shows an empty picker.
     */
    private var valueList: MutableList<String>? = null

    private val sbpVm: SbpVm by lazy { Config.createSbpVm(this) }

    /**
     * Read by setButtonStatus to decide whether a time is required, and sent as the last argument
     * of hungUp.
     */
    private var keepHangOut = 0 //是否无限期挂起，0-否 1-是
    /**
     * It cannot be cancelled; submit shows it on Loading and closes it on Success or Failure.
     */
    private val loadDialog: LoadingDialog by lazy { LoadingDialog(context = this, msg = "正在提交数据，请稍后").apply { setCancel(false) } }

    /**
     * Read lazily from the extras that lunch puts in, with an empty string when the extra is
     * missing.
     */
    private val ticketSn: String by lazy { intent?.getStringExtra("ticket_sn_key") ?: "" }
    private val taskId: String by lazy { intent?.getStringExtra("task_id_key") ?: "" }

    override fun setup() {

        setContentView(R.layout.sbp_activity_hang_up)

        initSbpBar(titleBar, R.string.hang_up)

        // Starts disabled because the reason and the time are both empty at this point.
        btnBottom.setBtnEnable(false)

        etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Re-checks the button on every edit so clearing the reason disables submit again.
                setButtonStatus()
            }

        })

        tvQuick.setOnClickListener { pickInput() }
        tvTime.setOnClickListener { pickTime() }
        btnBottom.setClickListener { submit() }

        rgSuspendGroup.setOnCheckedChangeListener { group, checkedId ->

            if (checkedId == R.id.rbSuspendFalse) { //如果第一个被选中，即是非无限期挂起
                tvTimeTitle.setTextColor(ContextCompat.getColor(this, R.color.c5))
                tvTime.setTextColor(ContextCompat.getColor(this, R.color.c5))
                // Only the time view's look and clickability change with the mode, so tvTime keeps
                // any earlier text and submit still parses and sends it.
                tvTime.isEnabled = true
                tvTime.isClickable = true
                keepHangOut = 0
            } else if (checkedId == R.id.rbSuspendTrue) { //如果第二个被选中，即是无限期挂起
                tvTimeTitle.setTextColor(ContextCompat.getColor(this, R.color.c6))
                tvTime.setTextColor(ContextCompat.getColor(this, R.color.c6))
                tvTime.isEnabled = false
                tvTime.isClickable = false
                keepHangOut = 1
            }
            // The requirement depends on the mode. For example, switching to indefinite with a
            // reason typed but no time enables the button.
            setButtonStatus()
        }

        lifecycleScope.launch(Dispatchers.Main.immediate) {

            val pair = sbpVm.replyTemplateListAwait(this@SbpHangUpAty, "hang-up")
            // Only the second element of the pair is kept, and it is cast to the template list.
            valueList = pair.second as MutableList<String>?
        }
    }

    /**
     * A non-blank reason is always required, while a non-blank tvTime is required only when
     * keepHangOut is 0.
     */
    private fun setButtonStatus() {
        if (keepHangOut == 1) { //无限期挂起
            btnBottom.setBtnEnable(etInput.text.toString().isNotBlank())
        } else {
            btnBottom.setBtnEnable(etInput.text.toString().isNotBlank() && tvTime.text.toString().isNotBlank())
        }
    }


    private fun pickInput() {
        ViewUtil.closeKeyboard(window.peekDecorView())
        // Preselects the template whose text equals the current reason (the last match if several
        // do), otherwise index 0.
        var selectIndex = 0
        valueList?.forEachIndexed { index, value ->
            if (etInput.text.toString() == value) {
                selectIndex = index
            }
        }
        // Declared before it is built so the cancel and submit handlers inside the custom layout
        // can refer to the finished picker.
        var pvOptions: OptionsPickerView<Any>? = null
        pvOptions = OptionsPickerBuilder(this@SbpHangUpAty, OnOptionsSelectListener { options1, option2, options3, v ->
            if (options1 < (valueList?.size ?: 0)) {
                val name = valueList!![options1]
                etInput?.setText(name)
            }
        }).setSelectOptions(selectIndex)
            .setDividerColor(
                ContextCompat.getColor(
                    this@SbpHangUpAty, R.color.color_aaaaaa
                )
            ).setTextColorCenter(
                ContextCompat.getColor(
                    this@SbpHangUpAty, R.color.c12
                )
            ).setContentTextSize(18).setLayoutRes(
                R.layout.ts_dialog_single_select,
                CustomListener { v ->
                    val tvCancel = v.findViewById<TextView>(R.id.tvCancel)
                    val tvSubmit = v.findViewById<TextView>(R.id.tvSubmit)
                    tvCancel.setOnClickListener {
                        // Only the submit button calls returnData, which fires the select listener,
                        // before dismissing.
                        pvOptions?.apply {
                            dismiss()
                        }
                    }
                    tvSubmit.setOnClickListener {
                        pvOptions?.apply {
                            returnData()
                            dismiss()
                        }
                    }
                }).setDecorView(
                window.decorView.findViewById(android.R.id.content)
            ).build<Any>()

        pvOptions.setPicker(valueList)
        pvOptions.show()
    }

    private fun pickTime() {

        // Each tap starts a fresh request for the allowed number of hold days for this task. Any
        // state other than Success opens no dialog.
        sbpVm.hungUpDays(taskId).observe(this, Observer {

            when (it.state) {

                ResourceState.Success -> {

                    // A null day count becomes 0, which makes the date range only today.
                    val day = it.data ?: 0

                    // Shared by both listeners: the date listener writes "yyyy/MM/dd" and the time
                    // listener appends " HH:mm", which gives the pattern submit parses.
                    val builder = StringBuilder()

                    val timeSetListener =
                        TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute ->

                            builder.append(" ")
                            // Pads to two digits; hour 9 and minute 5 become " 09:05".
                            builder.append(if (hourOfDay < 10) "0$hourOfDay" else hourOfDay)
                            builder.append(":")
                            builder.append(if (minute < 10) "0$minute" else minute)
                            tvTime.text = builder.toString()
                            setButtonStatus()
                        }

                    val dateSetListener = DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->

                        builder.append(year)
                        // DatePicker months are zero-based, so 2 becomes "03".
                        val mm = month + 1
                        builder.append("/").append(if (mm > 9) mm else "0$mm")
                        builder.append("/").append(if (dayOfMonth > 9) dayOfMonth else "0$dayOfMonth")
                        // Opens in 24-hour mode at 00:00. If it is cancelled, the builder holds
                        // only the date and tvTime keeps its old text.
                        TimePickerDialog(this@SbpHangUpAty, timeSetListener, 0, 0, true).show()
                    }

                    val calendar = Calendar.getInstance()
                    val datePickerDialog = DatePickerDialog(
                        this@SbpHangUpAty,
                        dateSetListener,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DATE)
                    )
                    val startDatePicker = datePickerDialog.datePicker
                    val currentCalendar = Calendar.getInstance()
                    // The allowed range runs from now to now plus the day count; with day = 3,
                    // dates up to three days ahead can be picked.
                    startDatePicker.minDate = currentCalendar.timeInMillis
                    currentCalendar.add(Calendar.DATE, day)
                    startDatePicker.maxDate = currentCalendar.timeInMillis
                    datePickerDialog.show()
                }
                else -> {

                }
            }
        })
    }


    private fun submit() {

        // Turns the displayed "yyyy/MM/dd HH:mm" text into millis and then into the "yyyy-MM-dd
        // HH:mm:ss" form sent to hungUp.
        val millis = TimeUtil.dataForTime(tvTime.text.toString(), "yyyy/MM/dd HH:mm")
        val time = TimeUtil.formatDate(millis, "yyyy-MM-dd HH:mm:ss")
        sbpVm.hungUp(ticketSn, taskId, time, etInput.text.toString(), keepHangOut)
            .observe(this, Observer {

                when (it.state) {

                    ResourceState.Success -> {
                        loadDialog.close()
                        // A Success state can still carry a rejected result, which shows the error
                        // toast instead of the tip.
                        if (it.data.result()) {

                            val msg = "挂起工单"

                            TipManager.showQMUIDialog(this, msg, QMUITipDialog.Builder.ICON_TYPE_SUCCESS, true, 800).setOnDismissListener {
                                // The 800 ms tip may end after the activity is closing, and in
                                // that case no navigation happens.
                                if (isFinishing) {
                                    return@setOnDismissListener
                                }
                                SbpOrderDetailAty.lunch(this@SbpHangUpAty, "", "", true)
                            }
                        } else {
                            toast("数据出错，请稍后重试")
                        }
                    }

                    ResourceState.Failure -> loadDialog.close()
                    ResourceState.Loading -> loadDialog.show()
                }
            })
    }

    companion object {

        /**
         * The extra keys written here are the ones the lazy ticketSn and taskId fields read.
         */
        fun lunch(context: Context, ticketSn: String, taskId: String) {

            val postcard = ARouterUtil.getARouter().build("/sbp/SbpHangUpAty")
            postcard.withString("ticket_sn_key", ticketSn)
            postcard.withString("task_id_key", taskId)
            postcard.navigation(context)
        }
    }

}
