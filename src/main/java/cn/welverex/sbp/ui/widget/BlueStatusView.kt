/*
 * A clickable row that shows the Bluetooth connection state. Tapping anywhere on it opens
 * BluetoothAty. The text reads not connected until showBleStatus is called.
 */
package cn.welverex.sbp.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.sbp.R
import cn.welverex.sbp.ui.setting.BluetoothAty
import com.qmuiteam.qmui.alpha.QMUIAlphaLinearLayout
import kotlinx.android.synthetic.main.sbp_layout_blue_status.view.*

class BlueStatusView(context: Context, attr: AttributeSet? = null) : QMUIAlphaLinearLayout(context, attr) {

    init {
        orientation = HORIZONTAL
        isFocusable = true
        isClickable = true
        // A 15 dp padding is converted to pixels and applied on all four sides.
        val padding = dp2px(context, 15)
        setPadding(padding, padding, padding, padding)
        LayoutInflater.from(context).inflate(R.layout.sbp_layout_blue_status, this, true)
        tvBlueStatus.text = "未连接"
        this.setOnClickListener {
            BluetoothAty.lunch(context)
        }
    }

    fun showBleStatus(isConnected: Boolean) {
        tvBlueStatus.text = if (isConnected) "已连接" else "未连接"
    }
}
