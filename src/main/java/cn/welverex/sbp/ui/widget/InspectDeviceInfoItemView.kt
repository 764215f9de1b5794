/*
 * Builds one horizontal title and value row that fills its parent's width and wraps its height,
 * with both texts set through setContent.
 */
package cn.welverex.sbp.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import cn.welverex.sbp.R

class InspectDeviceInfoItemView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
) : LinearLayout(context, attr) {

    init {
        orientation = HORIZONTAL
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the row spans the full width and fits
        // its height to the inflated content.
        layoutParams = LayoutParams(-1, -2)
        LayoutInflater.from(context).inflate(R.layout.sbp_layout_inspect_device_item, this, true)
    }


    fun setContent(title: String?, value: String?) {
        findViewById<TextView>(R.id.tvTitle).text = title
        findViewById<TextView>(R.id.tvValue).text = value
    }
}
