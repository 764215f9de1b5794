/*
 * Wires a ViewPager2 to a TabLayout for a fixed list of fragments. An adapter serves the fragments
 * by index, and TabLayoutMediator gives each tab a bold, centred TextView as its custom view. A
 * selection listener then recolours those views and calls refreshFragment for the newly selected
 * page. Tab colour comes from two paths: at creation only position 0 gets c1 and the rest get c6,
 * and afterwards the listener swaps c1 and c6 on selection. All fragments are kept created
 * offscreen.
 */
package cn.welverex.sbp.utils

import android.graphics.Typeface
import android.view.Gravity
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.sbp.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/**
 * ViewPager和TabLayout初始化
 */
fun ViewPager2.sbpInit(activity: FragmentActivity,
                       tabLayout: TabLayout,
                       fragments: List<Fragment>,
                       initTab: (TextView, position: Int) -> Unit = { _, _ -> },
                       refreshFragment: (position: Int) -> Unit = {}) {
    isUserInputEnabled = true//支持左右滑动

    //设置adapter
    adapter = object : FragmentStateAdapter(activity) {
        override fun getItemCount(): Int = fragments.size
        // Returns the list's own instances by position, which runs from 0 until fragments.size.
        override fun createFragment(position: Int): Fragment {
            return fragments[position]
        }
    }

    //绑定TabLayout和ViewPager2
    TabLayoutMediator(tabLayout, this, object : TabLayoutMediator.TabConfigurationStrategy {
        override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
            val textView = TextView(activity).apply {
                setPadding(0, activity.dp2px(14), 0, activity.dp2px(7))
                textSize = 15f
                typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                gravity = Gravity.CENTER
                // Only position 0 starts in the selected colour, matching ViewPager2 starting on
                // item 0; the listener below handles every later change.
                setTextColor(ContextCompat.getColor(activity, if (position == 0) R.color.c1 else R.color.c6))
            }
            // Runs after the defaults so callers can override padding or colour; the TextView gets
            // no text here, so tab titles must be set in initTab.
            initTab(textView, position)
            tab.customView = textView
        }
    }).attach()

    //设置TabLayout监听器
    tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab?) {}
        override fun onTabUnselected(tab: TabLayout.Tab?) {
            // as? yields null for a tab without a TextView custom view, and the colour change is
            // then skipped.
            val tabTextView = tab?.customView as? TextView
            tabTextView?.setTextColor(ContextCompat.getColor(activity, R.color.c6))
        }

        override fun onTabSelected(tab: TabLayout.Tab?) {
            val tabTextView = tab?.customView as? TextView
            tabTextView?.setTextColor(ContextCompat.getColor(activity, R.color.c1))
            // Exceptions from refreshFragment are printed and swallowed, so a failing refresh does
            // not break tab switching.
            try {
                //刷新选中的一页
                val nextFragmentPosition = tab?.position ?: currentItem
                refreshFragment(nextFragmentPosition)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    })

    //布局中fragment最多的那个
    offscreenPageLimit = fragments.size
}
