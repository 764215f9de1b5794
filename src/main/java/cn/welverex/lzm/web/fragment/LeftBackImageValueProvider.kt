/*
 * Builds the descriptor for the first left top-bar icon, a back icon whose LeftBackClickListener
 * reaches the fragment through this provider's fragment property.
 */
package cn.welverex.lzm.web.fragment

import cn.welverex.lzm.common.util.QMUITopBarNewImageValue
import cn.welverex.lzm.web.R

internal class LeftBackImageValueProvider(val fragment: WebViewFragment) : Function0<QMUITopBarNewImageValue> {

    override fun invoke(): QMUITopBarNewImageValue {
        return QMUITopBarNewImageValue(
            R.id.top_bar_left_icon1,
            icon = R.mipmap.navigation_back_black,
            onClickListener = LeftBackClickListener(this),
        )
    }
}
