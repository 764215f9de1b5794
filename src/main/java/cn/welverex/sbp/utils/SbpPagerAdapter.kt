/*
 * Feeds a ViewPager2 from a fixed list of fragments, using the activity's fragment manager and the
 * owner's lifecycle. The page count is the list size, and each position returns the fragment at
 * that index.
 */
package cn.welverex.sbp.utils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * Pages of a ViewPager2 backed by the given fragments, each position handing back its list entry.
 */
class SbpPagerAdapter(
    private val fragments: List<Fragment>,
    activity: FragmentActivity,
    lifecycleOwner: LifecycleOwner
) : FragmentStateAdapter(activity.supportFragmentManager, lifecycleOwner.lifecycle) {
    override fun getItemCount(): Int = fragments.size

    override fun createFragment(position: Int): Fragment = fragments[position]
}
