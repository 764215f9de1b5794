/*
 * Extension functions on BminspectionGroupDeviceVO that turn its result and role codes into list
 * UI: a coloured status label, whether an entry action is shown, and that action's text. Only
 * result codes 1 and 2 count as recorded, so setStatus and getEntryText stay in step.
 */
package cn.welverex.sbp.bean.home.inspect

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.welverex.sbp.R

fun BminspectionGroupDeviceVO.setStatus(context: Context, tvStatus: TextView) {
    when (result) {
        1 -> {
            tvStatus.visibility = View.VISIBLE
            tvStatus.text = "正常"
            tvStatus.setTextColor(ContextCompat.getColor(context, R.color.color_00c800))
        }
        2 -> {
            tvStatus.visibility = View.VISIBLE
            tvStatus.text = "异常"
            tvStatus.setTextColor(ContextCompat.getColor(context, R.color.c3))
        }
        else -> {
            // Any other result, including null, hides the label instead of leaving stale text.
            tvStatus.visibility = View.GONE
        }
    }
}

/**
 * 是否显示“结果录入”或“修改结果入口”
 */
fun BminspectionGroupDeviceVO.showEntry(): Boolean {
    // Depends on role alone, not on whether a result exists.
    return (role == 3 || role == 4)
}

fun BminspectionGroupDeviceVO.hasResult(): Boolean {
    return result == 1 || result == 2
}

fun BminspectionGroupDeviceVO.getEntryText(): String {
    // For example, result 2 gives "修改结果", while null or 0 gives "结果录入".
    return if (hasResult()) "修改结果" else "结果录入"
}
