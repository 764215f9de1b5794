/*
 * Shows the drawable colored c1 when selected and falls back to a separate mipmap image when not,
 * swapping only as setSelected is called.
 */
package cn.welverex.lzm.connector.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import cn.welverex.lzm.common.util.toDrawable
import cn.welverex.lzm.connector.R

class SelectView2(context: Context, attr: AttributeSet? = null) : AppCompatImageView(context, attr) {
    private val select = R.drawable.connector_svg_signed.toDrawable(context, R.color.c1)

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        if (selected) {
            setImageDrawable(select)
        }else{
            setImageResource(R.mipmap.user_info_identify_company_disable)
        }

    }
}
