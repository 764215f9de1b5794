/*
 * Shows a screen with four tab pages, each a list fragment, under a custom top bar. setup() builds
 * the title, the back button and a hidden right slot in code, then initVip() links a ViewPager2
 * and a TabLayout through TabLayoutMediator. Each fragment reports its count back through a
 * callback. setTotal() writes that count into the matching tab's label, and selecting a tab
 * recolours it and calls resetData() on that tab's fragment.
 */
package cn.welverex.sbp.ui.home.dynamic

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.sbp.R

import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

@Route(path = "/sbp/Dynamic")
class SbpDynamicAct : BaseActivity() {

    companion object {
        fun lunch(context: Context) {
            ARouterUtil.navigation(context, "/sbp/Dynamic")
        }
    }

    /**
     * List order fixes each page's index: the adapter, setTotal and onTabSelected all index by
     * position, so each callback's hard-coded position must equal its place in this list.
     */
    private val fragments: List<SbpDynamicListFragment> = listOf(
            SbpDynamicListFragment("全部", setTotal = { name, num -> setTotal(name, num, 0) }),
            SbpDynamicListFragment("通知", setTotal = { name, num -> setTotal(name, num, 1) }),
            SbpDynamicListFragment("制度", setTotal = { name, num -> setTotal(name, num, 2) }),
            SbpDynamicListFragment("知识", setTotal = { name, num -> setTotal(name, num, 3) })
    )

    override fun setup() {
        setContentView(R.layout.activity_sbp_dynamic)

        val topbar = findViewById<QMUITopBarLayout>(R.id.titleBar)
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.sbp_dynamic_title)
        titleView.visibility = View.VISIBLE
        // Caps the title at half the screen width, for example 540px on a 1080px screen; longer
        // text ends in an ellipsis on one line.
        titleView.maxWidth = getScreenWidth() / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        titleView.setTextColor(ContextCompat.getColor(this, R.color.c11))
        topbar.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(this)
        // A 40dp square with 10dp padding on each side leaves a 20dp area that FIT_XY stretches
        // the icon into.
        val backParams = RelativeLayout.LayoutParams(dp2px(40), dp2px(40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(R.mipmap.navigation_back_white)
        backButton.setOnClickListener { finish() }
        val backPadding = dp2px(10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        topbar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        // Hidden right-side text slot, kept empty on this screen
        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, R.color.c11))
        rightText.text = ""
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        topbar.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // If the colour lookup or the translucent call throws, the stack trace is printed and
        // setup goes on with the default bar.
        try {
            topbar.setBackgroundColor(ContextCompat.getColor(this, R.color.c1))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c1))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        QMUITopBarWrapper(backButton, titleView, rightText, topbar)

        initVip()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Safe call so a missing view is skipped; clearing the listeners drops the anonymous
        // listener that holds this activity and the pager.
        findViewById<TabLayout>(R.id.tabLayoutDy)?.run {
            clearOnTabSelectedListeners()
        }
    }

    /**
     * Example: name "A", num 12, position 1 gives tab 1 the label "A(12)". An out-of-range
     * position or a non-TextView custom view changes nothing.
     */
    private fun setTotal(name: String, num: Int, position: Int) {
        (findViewById<TabLayout>(R.id.tabLayoutDy)
                .getTabAt(position)
                ?.customView as? TextView)
                ?.run {
                    text = "$name($num)"
                }
    }

    private fun initVip() {
        val viewPager2 = findViewById<ViewPager2>(R.id.viewPagerDy)
        val act = this
        val tabLayout = findViewById<TabLayout>(R.id.tabLayoutDy)
        viewPager2.isUserInputEnabled = true
        viewPager2.adapter = vpAdapter(this)

        // The tab view gets styling but no text, so its label appears only after setTotal runs.
        // Tab 0 starts in the selected colour c1 and the others in c6, as the pager opens on page
        // 0.
        TabLayoutMediator(tabLayout, viewPager2) { tab, position ->
            val tabView = TextView(this)
            tabView.setPadding(0, act.dp2px(14), 0, act.dp2px(7))
            tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            tabView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            tabView.gravity = Gravity.CENTER
            tabView.setTextColor(ContextCompat.getColor(act, if (position == 0) R.color.c1 else R.color.c6))
            tab.customView = tabView

        }.attach()

        // Added after attach(), so this listener handles later selection changes and keeps the
        // colour rule: c1 for selected, c6 for unselected.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                (tab?.customView as? TextView)?.setTextColor(ContextCompat.getColor(act, R.color.c6))
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                (tab?.customView as? TextView)?.setTextColor(ContextCompat.getColor(act, R.color.c1))
                //去重置
                try {
                    // Resets the page of the newly selected tab.
                    val index = tab?.position ?: viewPager2.currentItem
                    // The index falls back to the pager's current item when the tab is null; an
                    // out-of-range index throws and is caught below.
                    fragments[index].resetData()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        // A limit equal to the page count, here 4, keeps every page within range, so all fragments
        // are created and kept while the user swipes.
        viewPager2.offscreenPageLimit = fragments.size

    }

    inner class vpAdapter(context: FragmentActivity) : FragmentStateAdapter(context) {
        override fun getItemCount(): Int = fragments.size

        /**
         * Returns the same instances held in fragments, so the callbacks and resetData() calls act
         * on the pages the adapter shows.
         */
        override fun createFragment(position: Int): Fragment = fragments[position]
    }

}
