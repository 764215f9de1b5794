/*
 * Shares the fragment's current mUrl by passing it as the data of a new WebTitleAction to share.
 */
package cn.welverex.lzm.web.fragment

import android.view.View
import cn.welverex.lzm.web.bean.WebTitleAction

internal class RightShareClickListener(private val provider: RightShareImageValueProvider) :
    View.OnClickListener {

    override fun onClick(p0: View?) {
        provider.fragment.share(WebTitleAction(data = provider.fragment.mUrl))
    }
}
