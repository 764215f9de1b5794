/*
 * Builds the descriptor for the second right top-bar icon, a call icon clicked through
 * RightCallClickListener; setTitleBarContent may hide it or replace its click handler.
 */
package cn.welverex.lzm.web.fragment

import cn.welverex.lzm.common.util.QMUITopBarNewImageValue
import cn.welverex.lzm.web.R

internal class RightCallImageValueProvider(val fragment: WebViewFragment) : Function0<QMUITopBarNewImageValue> {

    override fun invoke(): QMUITopBarNewImageValue {
        return QMUITopBarNewImageValue(
            R.id.top_bar_right_icon2,
            icon = R.mipmap.title_bar_call_icon,
            onClickListener = RightCallClickListener(this),
        )
    }
}
