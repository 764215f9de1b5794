/*
 * Shows one inspection record row with its order number and process name, and copies the order
 * number to the clipboard when the copy button is tapped. The click listener is set once in init
 * and reads bean at click time, so it uses whichever record was bound last.
 */
package cn.welverex.sbp.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.welverex.lzm.common.util.AppUtils
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.inspect.InspectDeviceJsonArray
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView

class InspectDeviceReportItemView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
) : ConstraintLayout(context, attr) {

    /**
     * Null until bind runs, and while it is null or has no orderSn, tapping copy does nothing.
     */
    private var bean: InspectDeviceJsonArray? = null

    init {
        layoutParams = LayoutParams(-1, -2)
        LayoutInflater.from(context).inflate(R.layout.sbp_layout_inspect_device_report_item, this, true)

        findViewById<QMUIAlphaTextView>(R.id.tvCopy).setOnClickListener {
            bean?.apply {
                orderSn?.let {
                    AppUtils.copyClip(context, data = it.toString(), name = "工单编号") }
            }
        }
    }

    fun bind(t: InspectDeviceJsonArray?, pos: Int): InspectDeviceJsonArray? {
        bean = t
        findViewById<TextView>(R.id.tvSerial).text = t?.orderSn?.toString()
        findViewById<TextView>(R.id.tvType).text = t?.processDefinitionName
        return t
    }
}
