/*
 * Keeps tab text colours in step with selection: the selected tab turns c1, the unselected one c6,
 * and reselecting does nothing. On each selection it also calls LateInitFragment.refreshData on
 * one fragment. That fragment's index is the pager's currentItem plus one, wrapping to 0 past the
 * last page. SbpInspectAty passes its own fragments list both as fragments and through aty, so the
 * size and the element come from the same list.
 */
package cn.welverex.sbp.ui.home.inspect

import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2

import cn.welverex.lzm.common.ui.fragment.LateInitFragment
import cn.welverex.sbp.R

import com.google.android.material.tabs.TabLayout

internal class SbpInspectTabSelectedListener(private val pager: ViewPager2,
                                             private val activity: FragmentActivity,
                                             private val fragments: List<SbpInspectFragment>,
                                             private val aty: SbpInspectAty
): TabLayout.OnTabSelectedListener {
    override fun onTabUnselected(tab: TabLayout.Tab?) {
        val textView = tab?.customView as? TextView
        val color = ContextCompat.getColor(activity, R.color.c6)
        textView?.let { it.setTextColor(color) }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        val customView = tab?.customView as? TextView
        val color = ContextCompat.getColor(activity, R.color.c1)
        customView?.let { it.setTextColor(color) }
        try {
            // With 2 fragments, currentItem 0 gives index 1, while currentItem 1 gives 1 + 1 > 1,
            // so index 0.
            val index = if (pager.currentItem + 1 > fragments.size - 1) {
                0
            } else {
                pager.currentItem + 1
            }
            (aty.fragments[index] as LateInitFragment).refreshData()
        } catch (e: Exception) {
            // A failed cast to LateInitFragment or a bad index is only printed, and the tab colour
            // change still stands.
            e.printStackTrace()
        }
    }
}
