/*
 * Returns a Drawable built from the signed vector resource and colour c1, calling toDrawable with
 * the held context on each invoke.
 */
package cn.welverex.sbp.ui.widget

import android.content.Context
import android.graphics.drawable.Drawable
import cn.welverex.lzm.common.util.toDrawable
import cn.welverex.sbp.R

internal class OrderProcessViewCheckDrawable(
    private val context: Context
) : () -> Drawable? {
    override fun invoke(): Drawable? {
        return R.drawable.connector_svg_signed.toDrawable(context, R.color.c1)
    }
}
