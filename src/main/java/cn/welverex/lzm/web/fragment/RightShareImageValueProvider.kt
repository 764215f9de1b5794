/*
 * Builds the descriptor for the first right top-bar icon, a share icon tinted with R.color.c12,
 * whose click shares the fragment's URL.
 */
package cn.welverex.lzm.web.fragment

import cn.welverex.lzm.common.util.QMUITopBarNewImageValue
import cn.welverex.lzm.common.util.toDrawable
import cn.welverex.lzm.web.R

internal class RightShareImageValueProvider(val fragment: WebViewFragment) :
    Function0<QMUITopBarNewImageValue> {

    override fun invoke(): QMUITopBarNewImageValue {
        return QMUITopBarNewImageValue(
            R.id.top_bar_right_icon1,
            iconDrawable = R.drawable.ec_svg_share.toDrawable(
                fragment.requireContext(),
                R.color.c12
            ),
            onClickListener = RightShareClickListener(this),
        )
    }
}
