/*
 * Shows the same drawable in color c1 when selected and in c7 when not, both built once per view.
 */
package cn.welverex.lzm.connector.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import cn.welverex.lzm.common.util.toDrawable
import cn.welverex.lzm.connector.R

class SelectView1(context: Context, attr: AttributeSet? = null) : AppCompatImageView(context, attr) {
    private val select = R.drawable.connector_svg_signed.toDrawable(context, R.color.c1)
    private val unSelect = R.drawable.connector_svg_signed.toDrawable(context, R.color.c7)

    /**
     * The image is swapped only here, so it tracks the state from the first setSelected call on.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        if (selected) {
            setImageDrawable(select)
        } else {
            setImageDrawable(unSelect)
        }
    }
}
