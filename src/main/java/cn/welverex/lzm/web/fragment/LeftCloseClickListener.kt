/*
 * Finishes the fragment's activity with finishActivity(true) on click, where the back icon passes
 * false.
 */
package cn.welverex.lzm.web.fragment

import android.view.View

internal class LeftCloseClickListener(private val provider: LeftCloseImageValueProvider) :
    View.OnClickListener {

    override fun onClick(p0: View?) {
        provider.fragment.finishActivity(true)
    }
}
