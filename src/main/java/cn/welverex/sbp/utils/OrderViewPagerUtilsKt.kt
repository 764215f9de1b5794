/*
 * Sets up a ViewPager2 over a fixed list of fragments and links it to a TabLayout. Each tab gets a
 * custom title view, coloured c1 when selected and c6 otherwise. The adapter serves the given
 * fragments by position and TabLayoutMediator builds one tab per page. A selection listener then
 * recolours the titles and calls refreshFragment with the selected index.
 */
@file:JvmName("OrderViewPagerUtilsKt")

package cn.welverex.sbp.utils

import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import cn.welverex.sbp.R

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/**
 *  订单ViewPager初始化
 */
fun ViewPager2.sbpOrderInit(activity: FragmentActivity,
                            tabLayout: TabLayout,
                            fragments: List<Fragment>,
                            initTab: (TextView, Int) -> Unit = { _, _ -> },
                            refreshFragment: (Int) -> Unit = {}) {
    isUserInputEnabled = true

    // 设置viewPager 适配器
    adapter = object : FragmentStateAdapter(activity) {
        override fun getItemCount(): Int {
            return fragments.size
        }

        override fun createFragment(position: Int): Fragment {
            // Returns the caller's instances rather than new ones, so a position always maps to
            // the same fragment object.
            return fragments[position]
        }
    }

    // viewPager 同步到tab
    TabLayoutMediator(tabLayout, this@sbpOrderInit, object : TabLayoutMediator.TabConfigurationStrategy {
        override fun onConfigureTab(tab: TabLayout.Tab, i: Int) {
            val view = activity.layoutInflater.inflate(R.layout.sbp_order_tab_txt, null)
            tab.customView = view
            // Tab 0 starts in the selected colour and every other tab starts in c6.
            val mTextColor =if( i==0){
                R.color.c1
            }else{
                R.color.c6
            }
            val tv = view.findViewById<TextView>(R.id.tv_tab_title)
            tv.setTextColor(ContextCompat.getColor(activity, mTextColor))
            // Runs after the default colour is set, so initTab can override it.
            initTab(tv,i)

        }
    }).attach()

    // tab 选中状态变化时切换文字颜色
    tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

        override fun onTabSelected(tab: TabLayout.Tab?) {
            val mTextView = tab?.customView?.findViewById<TextView>(R.id.tv_tab_title)
            val mTextColor: Int = ContextCompat.getColor(activity, R.color.c1)
            mTextView?.setTextColor(mTextColor)

            // An exception from refreshFragment is printed and not propagated, so the colour
            // change already made stays.
            try {
                // 刷新选中的一页
                val refreshIndex = tab?.position ?: currentItem
                refreshFragment(refreshIndex)
            }catch (e:Exception){
                e.printStackTrace()
            }

        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
           val mTextView = tab?.customView?.findViewById<TextView>(R.id.tv_tab_title)
            val mTextColor: Int = ContextCompat.getColor(activity, R.color.c6)
            mTextView?.setTextColor(mTextColor)
        }

        override fun onTabReselected(tab: TabLayout.Tab?) {
        }
    })
    // Sets the limit equal to the fragment count, so every page falls inside it. For example, with
    // 3 fragments on page 0, pages 1 and 2 are both within range.
    offscreenPageLimit = fragments.size
}
