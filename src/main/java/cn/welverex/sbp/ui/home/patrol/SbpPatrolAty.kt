/*
 * Hosts two patrol task lists as tabbed pages of a ViewPager2 under a custom top bar with back,
 * filter, date-range and create buttons. setup builds the bar, then the pager, tabs and tab
 * listener. Every toolbar action and the filter result in onActivityResult go to whichever page is
 * current, looked up through getCurFragment. Each page reports its count back through a callback
 * into setTotal, which is the only place that writes tab label text.
 */
package cn.welverex.sbp.ui.home.patrol

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.fragment.LateInitFragment
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarNewImageValue
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.patrol.SbpPatrolFilterBean
import cn.welverex.sbp.dialog.DateRangeDialog
import cn.welverex.sbp.ui.home.patrol.temporary.SbpTemPatrolTaskAty

import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlinx.android.synthetic.main.sbp_activity_patrol.*

@Route(path = "/sbp/SbpPatrolAty")
class SbpPatrolAty : BaseActivity() {
    
    // The same two instances live for the activity's lifetime and are also handed to the pager.
    // The index passed to setTotal in each callback, 0 or 1, must match that fragment's position
    // in this list.
    private val fragments = listOf(
            SbpPatrolFragment("待办", "巡更状态") { name: String, total: Int? -> setTotal(name, total, 0) },
            SbpPatrolFragment("已办", "巡更结果") { name: String, total: Int? -> setTotal(name, total, 1) }
    )
    
    // Indexes the list by the pager's current page. Any exception, such as an index outside the
    // list, becomes null, so callers chain with ?. and silently do nothing.
    private fun getCurFragment(): SbpPatrolFragment? {
        return try {
            fragments[viewPager.currentItem]
        } catch (ex: Exception) {
            null
        }
    }
    
    override fun setup() {
        // Must run before any synthetic view reference below (titleBar, viewPager, tabLayout),
        // since those resolve against this layout.
        setContentView(R.layout.sbp_activity_patrol)
        
        // 标题
        val titleView = TextView(this).apply {
            textSize = 18f
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            text = getString(R.string.sbp_patrol_task)
            visibility = View.VISIBLE
            // Caps the title at half the screen width on one line, cutting the end with an
            // ellipsis.
            maxWidth = getScreenWidth() / 2
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
            setTextColor(ContextCompat.getColor(this@SbpPatrolAty, R.color.c11))
        }
        titleBar.setCenterView(titleView)
        
        // 返回
        val backButton = QMUIAlphaImageButton(this).apply {
            layoutParams = RelativeLayout.LayoutParams(dp2px(40), dp2px(40)).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
            }
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(R.mipmap.navigation_back_white)
            setOnClickListener { finish() }
            val padding = dp2px(10)
            setPadding(padding, padding, padding, padding)
        }
        titleBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)
        
        // 右侧文字按钮默认隐藏，点击无操作
        val rightTextView = QMUIAlphaTextView(this).apply {
            setTextColor(ContextCompat.getColor(this@SbpPatrolAty, R.color.c11))
            text = ""
            visibility = View.GONE
            setPadding(QMUIDisplayHelper.dp2px(this@SbpPatrolAty, 20), 0,
                    QMUIDisplayHelper.dp2px(this@SbpPatrolAty, 15), 0)
            gravity = Gravity.CENTER_VERTICAL
            setOnClickListener { }
        }
        val rightTextParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT).apply { addRule(RelativeLayout.CENTER_VERTICAL) }
        // This view is passed into QMUITopBarWrapper below, whose calls attach the filter, date
        // and create actions.
        titleBar.addRightView(rightTextView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightTextParams)
        
        // A failure while colouring the bar or status bar is only printed, and setup carries on.
        try {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c1))
            QMUIStatusBarHelper.translucent(this@SbpPatrolAty, ContextCompat.getColor(this, R.color.c1))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        
        QMUIStatusBarHelper.setStatusBarDarkMode(this@SbpPatrolAty)
        
        val topBarWrapper = QMUITopBarWrapper(backButton, titleView, rightTextView, titleBar)
        
        // Reads the current page's status, filter name and type, with defaults "" and 0, and calls
        // resetRefresh(false) before opening the filter screen. The chosen filter comes back
        // through onActivityResult under FILTER_REQUEST_CODE.
        topBarWrapper.replaceRightText2Image(this@SbpPatrolAty, R.mipmap.lzm_wg_db_shaixuan, View.OnClickListener {
            val statusBean = getCurFragment()?.statusBean
            val filterName = getCurFragment()?.filterName ?: ""
            val type = getCurFragment()?.type ?: 0
            getCurFragment()?.resetRefresh(false)
            SbpPatrolFilterAty.lunch(this@SbpPatrolAty, FILTER_REQUEST_CODE, filterName, type,
                    statusBean?.code)
        })
        topBarWrapper.addRightImageView(this@SbpPatrolAty,
                QMUITopBarNewImageValue(id = R.id.top_right_image_id, imageResId = R.mipmap.lzm_wg_db_riqi) {
                    // 日期范围筛选
                    val tag = DateRangeDialog::class.java.simpleName
                    (supportFragmentManager.findFragmentByTag(tag) as? DateRangeDialog)?.let { oldDialog ->
                        val transaction = supportFragmentManager.beginTransaction()
                        // Any dialog still registered under this tag is removed first.
                        transaction.remove(oldDialog)
                        // The removal is committed synchronously, so the new dialog shown under
                        // the same tag never coexists with the old one.
                        transaction.commitNowAllowingStateLoss()
                    }
                    val dialog = DateRangeDialog()
                    // getCurFragment is evaluated when a range is picked, so the range goes to the
                    // page current at that moment.
                    dialog.listener = { startTime: Long?, endTime: Long? ->
                        getCurFragment()?.refreshData(start = startTime, end = endTime)
                    }
                    // Opens the dialog with the current page's existing start and end times.
                    dialog.show(supportFragmentManager, tag, getCurFragment()?.startTime,
                            getCurFragment()?.endTime)
                })
        topBarWrapper.addRightImageView(this@SbpPatrolAty,
                QMUITopBarNewImageValue(id = R.id.top_right1_image_id, imageResId = R.mipmap.lzm_wg_db_chuangjian) {
                    //临时巡更任务
                    SbpTemPatrolTaskAty.lunch(this@SbpPatrolAty)
                })
        
        // 内容
        
        viewPager.isUserInputEnabled = true
        viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = fragments.size
            
            // Returns the prebuilt instances instead of creating new fragments.
            override fun createFragment(position: Int): Fragment = fragments[position]
        }
        // Tabs get a styled TextView with no text; the text appears only once setTotal runs.
        // Position 0 starts in the selected colour c1, and the others in c6.
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.customView = TextView(this@SbpPatrolAty).apply {
                setPadding(0, dp2px(14), 0, dp2px(7))
                textSize = 15f
                typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                gravity = Gravity.CENTER
                setTextColor(ContextCompat.getColor(this@SbpPatrolAty,
                        if (position == 0) R.color.c1 else R.color.c6))
            }
        }.attach()
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                (tab?.customView as? TextView)?.setTextColor(ContextCompat.getColor(this@SbpPatrolAty, R.color.c1))
                try {
                    // Wraps to the following page. With two pages, currentItem 0 gives 1, and
                    // currentItem 1 gives 2, which exceeds 1, so it gives 0. The page refreshed is
                    // therefore the other one, based on currentItem. A failed cast or refresh is
                    // only printed.
                    val nextIndex = if (viewPager.currentItem + 1 > fragments.size - 1) 0 else viewPager.currentItem + 1
                    (fragments[nextIndex] as LateInitFragment).refreshData()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                (tab?.customView as? TextView)?.setTextColor(ContextCompat.getColor(this@SbpPatrolAty, R.color.c6))
            }
            
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
        // Keeps every page alive off screen, so refreshes and count callbacks reach both pages.
        viewPager.offscreenPageLimit = fragments.size
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // The safe call tolerates a missing view after destruction.
        tabLayout?.clearOnTabSelectedListeners()
    }
    
    // Builds the tab label from the reported name and count. For example, name "A" with count 5
    // gives "A(5)", and a null count gives just "A". A missing tab or custom view is skipped.
    private fun setTotal(name: String, num: Int?, position: Int) {
        (tabLayout.getTabAt(position)?.customView as? TextView)?.run {
            this.text = "$name${if (num == null) "" else "($num)"}"
        }
    }
    
    companion object {
        /**
         * Request code matched in onActivityResult for results from the filter screen.
         */
        private const val FILTER_REQUEST_CODE = 1
        
        fun lunch(context: Context) {
            // Navigates by the same path declared in @Route on this class.
            ARouterUtil.navigation(context, "/sbp/SbpPatrolAty")
        }
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK, including cancellation, are ignored.
        if (resultCode != Activity.RESULT_OK) return
        
        when (requestCode) {
            FILTER_REQUEST_CODE -> {
                // If the extra is missing or not a SbpPatrolFilterBean, null is passed to
                // refreshData.
                val filterBean = data?.getSerializableExtra("patrol_filter_bean_key") as? SbpPatrolFilterBean
                val curFragment = getCurFragment()
                // resetRefresh(true) runs before the refresh. The filter button's
                // resetRefresh(false) runs before the filter screen opens.
                curFragment?.resetRefresh(true)
                curFragment?.refreshData(filterBean)
            }
        }
    }
}
