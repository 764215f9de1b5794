/*
 * Builds the descriptor for the second left top-bar icon, a close icon clicked through
 * LeftCloseClickListener; setTitleBarContent shows or hides it by showClose.
 */
package cn.welverex.lzm.web.fragment

import cn.welverex.lzm.common.util.QMUITopBarNewImageValue
import cn.welverex.lzm.web.R

internal class LeftCloseImageValueProvider(val fragment: WebViewFragment) : Function0<QMUITopBarNewImageValue> {

    override fun invoke(): QMUITopBarNewImageValue {
        return QMUITopBarNewImageValue(
            R.id.top_bar_left_icon2,
            icon = R.mipmap.title_bar_close_icon,
            onClickListener = LeftCloseClickListener(this),
        )
    }
}
