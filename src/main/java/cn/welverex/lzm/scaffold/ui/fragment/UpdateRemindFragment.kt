/*
 * Routed page that reminds the user to update the app. setup styles the top bar with a title and
 * hides its back arrow, then wires the update button to open the app store. onResume applies a
 * translucent status bar in color c11 with light-mode icons each time the page becomes visible.
 */
package cn.welverex.lzm.scaffold.ui.fragment

import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.welverex.lzm.common.route.ScaffoldPath
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.fragment.BaseFragment
import cn.welverex.lzm.common.util.AndroidStoreUtil
import cn.welverex.lzm.common.util.initTitleBar
import cn.welverex.lzm.scaffold.R

import com.alibaba.android.arouter.facade.annotation.Route
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * 软件版本更新提醒页
 */
@Route(path = ScaffoldPath.UPDATE)
class UpdateRemindFragment : BaseFragment(R.layout.fragment_update_remind) {

    override fun setup() {
        (context as? BaseActivity)?.apply {
            initTitleBar(
                findViewById<QMUITopBarLayout>(R.id.updateTopBar),
                centerTextRes = R.string.update_remind,
                leftImageRes = cn.welverex.lzm.common.R.mipmap.navigation_back_black,
                centerTextColor = cn.welverex.lzm.common.R.color.c1,
                bgColorRes = cn.welverex.lzm.common.R.color.c11
            ).setLeftImageVisibility(View.GONE)
        }

        requireView().findViewById<TextView>(R.id.tvGoUpdate).setOnClickListener {
            AndroidStoreUtil.goStore(context!!)
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so the status bar style is applied again when the user comes
        // back from the store.
        QMUIStatusBarHelper.translucent(requireActivity(), ContextCompat.getColor(requireContext(), R.color.c11))
        QMUIStatusBarHelper.setStatusBarLightMode(requireActivity())
    }
}
