/*
 * Shows a date-time picker in a dialog pinned to the bottom of the screen. onCreate inflates the
 * layout, sizes the window, then wires the two buttons and passes minDate and maxDate to the
 * picker. Confirm hands the picker's currentTime() to onConfirm, when one was given, and then
 * dismisses. Cancel closes the dialog without any callback.
 */
package cn.welverex.lzm.connector.common.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import cn.welverex.lzm.connector.R
import com.qmuiteam.qmui.kotlin.onClick
import kotlinx.android.synthetic.main.dialog_date_time_picker.*

/**
 * 自定义时间选择器 Dialog
 */
class LzmDateTimePickerDialog(
    context: Context,
    private val minDate: Long, // 起始时间
    private val maxDate: Long, // 结束时间
    private val onConfirm: ((resDate: Long) -> Unit)? = null // 确认时间
) : Dialog(context, R.style.my_dialog_style) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_date_time_picker)
        setLayout()
        // initView uses the synthetic view references, which resolve only after setContentView has
        // set the layout, so this call must stay last.
        initView()
    }

    private fun setLayout() {
        // The window is null-checked, so if it is absent the dialog keeps its theme's default size
        // and position.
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

    private fun initView() {

        tvCancel.onClick {
            cancel()
        }

        tvConfirm.onClick {
            onConfirm?.invoke(dateTimePicker.currentTime())
            dismiss()
        }

        dateTimePicker.setTimeInterval(
            minDate,
            maxDate
        )
    }
}
