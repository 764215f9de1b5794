/*
 * Hosts the four bottom-tab pages in a ViewPager2 linked to a TabLayout, and recolors each tab's
 * icon and label when the selection changes. setup first checks whether notifications are enabled
 * and may show a prompt, then builds the pager. tabData is the single source for tab labels, icons
 * and page types. The adapter creates pages from its classes, the mediator builds custom tab views
 * from its TabData entries, and goHome and goMine search it by type to find a page index. Each
 * tab's TabData is stored in tab.tag and its TabHolder in the custom view's tag, and the selection
 * listener reads both back to recolor the tab.
 */
package cn.welverex.sbp.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.ui.fragment.BaseMainFragment
import cn.welverex.lzm.common.ui.fragment.LateInitFragment
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.toDrawable
import cn.welverex.sbp.R
import cn.welverex.sbp.ui.home.SbpHomeFragment
import cn.welverex.sbp.ui.home.kanban.SbpKanBanFragment
import cn.welverex.sbp.ui.mine.SbpMineFragment
import cn.welverex.sbp.ui.workbench.SbpWorkBeanchFragment
import cn.welverex.sbp.utils.areNotificationsEnabled
import cn.welverex.sbp.utils.openNotifications
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

class SbpMainFragment : BaseMainFragment(R.layout.sbp_fragment_main) {
    /**
     * Lazy, so the context is first read when a tab view is inflated, after the fragment is
     * attached; reading it earlier would make requireContext throw.
     */
    private val inflater by lazy { LayoutInflater.from(requireContext()) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies the status bar dark mode to the hosting activity as soon as the fragment is
        // created, before any view exists.
        QMUIStatusBarHelper.setStatusBarDarkMode(requireActivity())
    }

    override fun setup() {
        // The notification prompt is shown before the pager is built, but the dialog does not hold
        // back the rest of setup.
        checkNotifySetting()

        initViewPager()

    }

    override fun onDestroy() {
        super.onDestroy()
        // the view is usually already gone by the time onDestroy runs
        view?.findViewById<TabLayout>(R.id.tabLayout)?.clearOnTabSelectedListeners()
    }

    /**
     * These fragment instances are never displayed; they only supply a class for createFragment
     * and a type for goHome and goMine. List order sets the tab position, so the initial highlight
     * at position 0 and the badge check at position 3 depend on it.
     */
    private val tabData: List<Pair<TabData, LateInitFragment>> = listOf(
        TabData("首页", R.drawable.sbp_svg_main_home) to SbpHomeFragment(),
        TabData("工作台", R.drawable.sbp_home_work) to SbpWorkBeanchFragment(),
        TabData("看板", R.drawable.sbp_home_kanban) to SbpKanBanFragment(),
        TabData("我的", R.drawable.sbp_svg_main_mine) to SbpMineFragment()
    )

    private fun initViewPager() {
        // Swiping is disabled, so pages change only through tab taps or goHome and goMine.
        requireView().findViewById<ViewPager2>(R.id.viewPager).isUserInputEnabled = false
        // The adapter is bound to the activity's fragment manager and lifecycle rather than to
        // this fragment's child manager.
        requireView().findViewById<ViewPager2>(R.id.viewPager).adapter = object : FragmentStateAdapter(requireActivity()) {
            override fun getItemCount(): Int {
                return tabData.size
            }

            // Each page class must have a no-argument constructor, because the page is built by
            // reflection.
            override fun createFragment(position: Int): Fragment {
                // A new instance of the page's type is returned every time the adapter recreates a
                // page; tabData is built once per SbpMainFragment.
                return tabData[position].second.javaClass.getDeclaredConstructor().newInstance()
            }
        }
        // Runs once per tab on attach, building a custom view from the shared item layout and
        // storing TabData and TabHolder in tags for the listener below.
        TabLayoutMediator(requireView().findViewById(R.id.tabLayout), requireView().findViewById(R.id.viewPager)) { tab, position ->
            val itemView = inflater.inflate(R.layout.sbp_fragment_main_layout_item, null)
            val iv = itemView.findViewById<ImageView>(cn.welverex.lzm.web.R.id.iv)
            val tv = itemView.findViewById<TextView>(R.id.tv)
            val tvUpdateFlag = itemView.findViewById<TextView>(R.id.tvCount)
            val tabHolder = TabHolder(iv, tv)
            val tabData = tabData[position].first
            tab.tag = tabData
            tab.customView = itemView
            tab.customView?.tag = tabHolder
            // Only position 0 starts highlighted, which matches the pager's initial page; later
            // changes are handled by the selection listener.
            val tabColor: Int
            if (position == 0) {//首页选中
                tabColor = R.color.c1
            } else {//首页未选中
                tabColor = R.color.color_d8d8d8
            }
            // The count badge appears only on the fourth tab, and only when the stored
            // update_dialog_flag_num is above zero. For example, a stored 2 shows it, while 0 or a
            // missing key hides it. The value is read once, at attach time.
            if (position == 3 && SpAccessor.getInt("update_dialog_flag_num", 0) > 0) {
                tvUpdateFlag.visibility = View.VISIBLE
            } else {
                tvUpdateFlag.visibility = View.GONE
            }
            tv.text = tabData.name
            tv.setTextColor(ContextCompat.getColor(requireContext(), tabColor))
            // The icon is tinted with the same color resource as the label.
            iv.setImageDrawable(tabData.iconRes.toDrawable(requireContext(), tabColor))
        }.attach()

        // The selected and unselected handlers differ only in color, c1 versus color_d8d8d8. A tab
        // without a TabData tag gets a null icon, and a tab without a TabHolder tag is left
        // unchanged.
        requireView().findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab1: TabLayout.Tab?) {
                val tag = tab1?.tag
                val tab = if (tag is TabData) tag else null
                val tag1 = tab1?.customView?.tag
                val tabHolder = if (tag1 is TabHolder) tag1 else null
                val bitmap = if (null != tab) {
                    tab.iconRes.toDrawable(requireContext(), R.color.c1)
                } else {
                    null
                }
                val colorInt = ContextCompat.getColor(requireContext(), R.color.c1)
                if (null != tabHolder) {
                    tabHolder.iv?.setImageDrawable(bitmap)
                }
                if (null != tabHolder) {
                    tabHolder.tv?.setTextColor(colorInt)
                }
            }

            override fun onTabUnselected(tab1: TabLayout.Tab?) {

                val tag = tab1?.tag
                val tab = if (tag is TabData) tag else null
                val tag1 = tab1?.customView?.tag
                val tabHolder = if (tag1 is TabHolder) tag1 else null
                val bitmap = if (null != tab) {
                    tab.iconRes.toDrawable(requireContext(), R.color.color_d8d8d8)
                } else {
                    null
                }
                val colorInt = ContextCompat.getColor(requireContext(), R.color.color_d8d8d8)
                if (null != tabHolder) {
                    tabHolder.iv?.setImageDrawable(bitmap)
                }
                if (null != tabHolder) {
                    tabHolder.tv?.setTextColor(colorInt)
                }

            }

            // Reselecting the current tab has no effect.
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
    }

    private fun checkNotifySetting() {
        if (!areNotificationsEnabled(requireContext())) {
            val dialog = TipManager.showDialog(requireContext(), "提示", "开启消息通知，不错过重要的工作消息，即使推送工单进度。", "立即开启", { d, _ ->
                openNotifications(requireActivity())
                d.dismiss()
            }, "取消", { d, _ ->
                d.dismiss()
            })
            // Back presses and outside taps cannot close the dialog; only its two buttons dismiss
            // it.
            dialog.setCancelable(false)
            dialog.setOnDismissListener { it.dismiss() }
        }
    }

    /**
     * Returns without change when the fragment is not added. Otherwise it moves the pager to the
     * first entry whose instance is a SbpHomeFragment, which is index 0 in the current list. The
     * mediator then selects the matching tab, which fires the recolor listener.
     */
    override fun goHome() {
        if (!isAdded) {
            return
        }
        for ((index, data) in tabData.withIndex()) {
            val fragment = data.second
            if (fragment is SbpHomeFragment) {
                requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem = index
                break
            }
        }
    }

    /**
     * Same search as goHome, but for SbpMineFragment, which is index 3 in the current list.
     */
    override fun goMine() {
        if (!isAdded) {
            return
        }
        for ((index, data) in tabData.withIndex()) {
            val fragment = data.second
            if (fragment is SbpMineFragment) {
                requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem = index
                break
            }
        }
    }


}
