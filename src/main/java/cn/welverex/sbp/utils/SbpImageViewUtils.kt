/*
 * Shows a gender icon on an ImageView, choosing between two icon sets.
 */
package cn.welverex.sbp.utils

import android.view.View
import android.widget.ImageView
import cn.welverex.sbp.R

fun ImageView.showGender(gender: Int?, imageType: Int = 1) {
    var maleImage = R.mipmap.lzm_wg_my_nan
    var femaleImage = R.mipmap.lzm_wg_my_nv

    // Any imageType other than 1, such as 2, switches to the second icon pair.
    if (imageType != 1) {
        maleImage = R.mipmap.lzm_wg_my_nan2
        femaleImage = R.mipmap.lzm_wg_my_nv2
    }

    // Null or unknown codes hide the view, and nothing here makes it visible again.
    when (gender) {
        1 -> {
            setImageResource(maleImage)
        }

        2 -> {
            setImageResource(femaleImage)
        }

        else -> visibility = View.GONE
    }
}
