/*
 * Shows the inspection tasks as two SbpInspectFragment pages ("待办" and "已办") in a ViewPager2 with
 * a TabLayout, under a custom QMUI top bar that has a back button, a filter image and a date
 * image. Each fragment's callback sends its name and count to setTotal, which writes them into the
 * tab label at that fragment's position. Tapping the filter image calls resetRefresh(false) on the
 * current page and opens SbpInspectFilterAty with FILTER_REQUEST_CODE. onActivityResult then
 * passes the returned bean back to that page. The date listener, the tab listener and the filter
 * flow all reach the current page through getCurFragment, which reads the pager's current item.
 */
package cn.welverex.sbp.ui.home.inspect

import com.alibaba.android.arouter.facade.annotation.Route

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2

import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarNewImageValue
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.inspect.SbpInspectFilterBean
import cn.welverex.sbp.utils.SbpBackClickListener
import cn.welverex.sbp.utils.SbpPagerAdapter

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * 巡视巡检任务
 */
@Route(path = "/sbp/SbpInspectAty")
class SbpInspectAty : BaseActivity() {
    /**
     * The list order is the tab and pager order. The index given to setTotal in each callback (0
     * or 1) must match the fragment's position here, or counts land on the wrong tab.
     */
    internal val fragments: List<SbpInspectFragment> = listOf(
        SbpInspectFragment("待办", "巡检状态") { name, integer -> setTotal(name, integer, 0) },
        SbpInspectFragment("已办", "设备巡检") { name, integer -> setTotal(name, integer, 1) }
    )
    // region life cycle
    override fun setup() {
        setContentView(R.layout.sbp_activity_inspect)

        val topBar = findViewById<QMUITopBarLayout>(R.id.titleBar)
        val titleView = TextView(this)
        titleView.textSize = 18f
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.sbp_inspect_task)
        titleView.visibility = View.VISIBLE
        // The title is capped at half the screen width and kept to one line with an end ellipsis,
        // so it never pushes into the side views.
        titleView.maxWidth = this.getScreenWidth() / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        titleView.setTextColor(ContextCompat.getColor(this, R.color.c11))
        topBar.setCenterView(titleView)

        // 返回按钮
        val mLeftBackImageButton = QMUIAlphaImageButton(this)
        val lp = RelativeLayout.LayoutParams(this.dp2px(40), this.dp2px(40))
        lp.addRule(RelativeLayout.CENTER_VERTICAL)
        mLeftBackImageButton.layoutParams = lp
        mLeftBackImageButton.scaleType = ImageView.ScaleType.FIT_XY
        mLeftBackImageButton.setImageResource(R.mipmap.navigation_back_white)

        mLeftBackImageButton.setOnClickListener(SbpBackClickListener(this))
        mLeftBackImageButton.setPadding(this.dp2px(10), this.dp2px(10), this.dp2px(10), this.dp2px(10))
        topBar.addLeftView(mLeftBackImageButton, cn.welverex.lzm.common.R.id.left_back_icon)

        // 添加右边文字view
        val qmuiAlphaTextView = QMUIAlphaTextView(this)
        qmuiAlphaTextView.setTextColor(ContextCompat.getColor(this, R.color.c11))
        qmuiAlphaTextView.text = ""
        // The right text view starts empty and hidden. It is still handed to QMUITopBarWrapper
        // below, which builds the right-side images.
        qmuiAlphaTextView.visibility = View.GONE
        qmuiAlphaTextView.setPadding(
            QMUIDisplayHelper.dp2px(
                this,
                20
            ), 0,
            QMUIDisplayHelper.dp2px(this, 15), 0
        )
        val lp5 = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams
                .WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT
        )
        lp5.addRule(RelativeLayout.CENTER_VERTICAL)

        qmuiAlphaTextView.gravity = Gravity.CENTER_VERTICAL
        qmuiAlphaTextView.setOnClickListener(SbpInitSbpBarClickListener())
        topBar.addRightView(qmuiAlphaTextView, cn.welverex.lzm.common.R.id.top_bar_right_text, lp5)

        // 标题栏及状态栏背景色
        try {
            // A failure while colouring the bar or the status bar is only printed, so setup goes
            // on with the default colours.
            topBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c1))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c1))
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        // This sits outside the try, so dark status-bar mode is set even when colouring failed.
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        val mQMUITopBarWrapper =
            QMUITopBarWrapper(mLeftBackImageButton, titleView, qmuiAlphaTextView, topBar)
        // 筛选
        mQMUITopBarWrapper.replaceRightText2Image(
            this, R.mipmap.lzm_wg_db_shaixuan
        ) {
            // 打开筛选页面
            val filterBean = getCurFragment()?.filterBean
            // With no current page, the filter screen gets "" and type 0, and a null labelKey.
            val filterName = getCurFragment()?.filterName ?: ""
            val type = getCurFragment()?.type ?: 0
            // Refresh is reset to false before leaving. Only an OK result sets it back to true, so
            // after a cancel it stays false.
            getCurFragment()?.resetRefresh(false)
            SbpInspectFilterAty.lunch(
                this,
                FILTER_REQUEST_CODE,
                filterName,
                type,
                filterBean?.labelKey
            )
        }
        // Date image; its listener opens DateRangeDialog seeded with the current page's start and
        // end times.
        mQMUITopBarWrapper.addRightImageView(
            this,
            QMUITopBarNewImageValue(
                R.id.top_right_image_id,
                R.mipmap.lzm_wg_db_riqi, rightLongClickListener = SbpInspectDateClickListener(this)
            )
        )

        // pager
        val viewPager: ViewPager2 = findViewById(R.id.viewPager)
        val tabLayout: TabLayout = findViewById(R.id.tabLayout)
        viewPager.isUserInputEnabled = true
        // 设置viewpager adapter
        viewPager.adapter = SbpPagerAdapter(fragments, this, this)
        // set tab layout and view pager
        TabLayoutMediator(tabLayout, viewPager, SbpInspectTabConfigurator(this)).attach()
        // This is added after the mediator has attached. It recolours tab text and refreshes a
        // page on each selection, and onDestroy removes it.
        tabLayout.addOnTabSelectedListener(SbpInspectTabSelectedListener(viewPager, this, fragments, this))
        // The limit equals the page count (2), so both fragments stay alive while the user
        // switches tabs.
        viewPager.offscreenPageLimit = fragments.size
    }

    override fun onDestroy() {
        super.onDestroy()
        // The lookup is nullable, so a missing TabLayout is simply skipped when clearing
        // listeners.
        val tabLayout: TabLayout? = findViewById(R.id.tabLayout)
        tabLayout?.let {
            it.clearOnTabSelectedListeners()
        }
    }

    // endregion

    // region fun

    private fun setTotal(name: String, num: Int?, position: Int) {
        // Example: name "待办" with num 5 gives "待办(5)", and a null num gives just "待办". If the tab
        // has no TextView custom view yet, nothing is written.
        val tabLayout: TabLayout = findViewById(R.id.tabLayout)
        val tabView = tabLayout.getTabAt(position)?.customView as? TextView
        tabView?.let {
            it.text = "$name${num?.let { "($it)" } ?: ""}"
        }
    }

    /**
     * Returns null instead of throwing when the pager view is missing or currentItem is outside
     * the fragments list.
     */
    internal fun getCurFragment(): SbpInspectFragment? {
        try {
            val viewPager: ViewPager2 = findViewById(R.id.viewPager)
            return fragments[viewPager.currentItem]
        } catch (e: Exception) {

        }
        return null
    }
    // endregion

    // region override
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Canceled or failed results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == FILTER_REQUEST_CODE) {
            // The cast yields null when the extra is absent or of another type, and refreshData is
            // then called with null.
            val filterBean: SbpInspectFilterBean? =
                data?.getSerializableExtra("patrol_filter_bean_key") as? SbpInspectFilterBean

            // Refresh is re-enabled before the reload so the page can refresh with the new filter.
            getCurFragment()?.resetRefresh(true)
            getCurFragment()?.refreshData(filterBean)
        }
    }
    // endregion

    companion object {
        private const val FILTER_REQUEST_CODE = 1

        fun lunch(context: Context) {
            ARouterUtil.navigation(context, "/sbp/SbpInspectAty")
        }
    }
}
