/*
 * Handles the right call icon: when the fragment's rightAction is CallPhone it asks TipManager to
 * call the number from ConfigUtil.getConfig(1, true), and any other action does nothing.
 */
package cn.welverex.lzm.web.fragment

import android.view.View
import cn.welverex.lzm.common.data.bean.WebRightBtnAction
import cn.welverex.lzm.common.util.ConfigUtil
import cn.welverex.lzm.common.util.TipManager

internal class RightCallClickListener(private val provider: RightCallImageValueProvider) : View.OnClickListener {
    override fun onClick(p0: View?) {
        when (provider.fragment.params.rightAction) {
            WebRightBtnAction.CallPhone -> {
                TipManager.callPhone(provider.fragment.requireContext(), ConfigUtil.getConfig(1, true))
            }
            else -> {
            }
        }
    }
}
