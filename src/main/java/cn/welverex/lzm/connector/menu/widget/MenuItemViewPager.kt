/*
 * Shows a menu's item views in a horizontal pager, splitting them into pages of columnNum views
 * each and flipping pages automatically every PAGE_DURATION when there is more than one page. bind
 * builds the page beans, sizes the pager from the first view, installs MenuPageAdapter and starts
 * the timer. PageTimerHandler and the page-change listener form a loop: a SWITCH_PAGE message
 * changes the page, onPageSelected posts PAGE_TIME, and page() updates the two indicators and
 * schedules the next SWITCH_PAGE. pause and resume stop and restart this loop through the shared
 * handler.
 */
package cn.welverex.lzm.connector.menu.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import cn.welverex.lzm.common.util.unDisplayViewSize
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.menu.bean.MenuBean
import cn.welverex.lzm.connector.util.addMenuItemView
import com.google.android.flexbox.FlexboxLayout
import java.lang.ref.WeakReference

/**
 *  菜单页面数据
 */
class MenuItemViewPager constructor(
    context: Context,
    attr: AttributeSet? = null
) : LinearLayout(context, attr) {

    companion object {
        /**
         * Delay in milliseconds between automatic page switches, used by both start and
         * PageTimerHandler.page.
         */
        const val PAGE_DURATION = 3000L
    }

    /**
     * Menu and title view from the last bind; onPageSelected reads them for per-page titles, so
     * they stay null until bind runs.
     */
    private var bean: MenuBean? = null
    private var tvTitle: TextView? = null

    /**
     * These lazy lookups must first run after the layout is inflated in init, because a lookup
     * before inflation would cache null.
     */
    private val viewPager by lazy { findViewById<ViewPager>(R.id.viewPager) }
    private val indicatorView by lazy { findViewById<View>(R.id.indicator_view) }
    private val indicator2View by lazy { findViewById<View>(R.id.indicator2_view) }
    private val pageTimerHandler by lazy { PageTimerHandler(this) }
    /**
     * Number of pages built by bind; the timer loop only runs when it is above 1.
     */
    private var pageNum: Int = 0

    /**
     * Runs on the main looper and reaches the pager through a weak reference, so pending delayed
     * messages do not keep the view alive, and messages arriving after it is gone are ignored.
     */
    class PageTimerHandler(itemViewPager: MenuItemViewPager) : Handler(Looper.getMainLooper()) {
        companion object {
            const val PAGE_TIME = 1 // 更新指示器
            const val SWITCH_PAGE = 2 // 切换页面
        }

        private val reference: WeakReference<MenuItemViewPager> = WeakReference(itemViewPager)

        override fun handleMessage(msg: Message) {
            reference.get()?.let { pager ->
                when (msg.what) {
                    PAGE_TIME -> {
                        page(msg.arg1)
                    }
                    SWITCH_PAGE -> {
                        // Checked against the pager's attached child views, not the adapter count;
                        // a skipped switch schedules nothing further, so the loop stops there.
                        if (msg.arg1 < pager.viewPager.childCount) {
                            pager.viewPager.setCurrentItem(msg.arg1, true)
                        }
                    }
                }
            }
        }

        /**
         * There are only two indicators: position 0 lights the first and targets page 1 next, and
         * any other position lights the second and targets page 0, so with three pages the
         * flipping alternates between pages 0 and 1.
         */
        private fun page(position: Int) {
            reference.get()?.let { pager ->
                if (pager.pageNum > 1) {
                    pager.indicatorView.visibility = View.VISIBLE
                    pager.indicator2View.visibility = View.VISIBLE
                    val curPosition: Int
                    if (position == 0) {
                        pager.indicatorView.alpha = 1f
                        pager.indicator2View.alpha = 0.2f
                        curPosition = 1
                    } else {
                        pager.indicatorView.alpha = 0.2f
                        pager.indicator2View.alpha = 1f
                        curPosition = 0
                    }
                    val msg = obtainMessage()
                    msg.what = SWITCH_PAGE
                    msg.arg1 = curPosition
                    // Scheduling here keeps the loop going; onPageSelected clears pending messages
                    // before posting PAGE_TIME, so only one switch is queued at a time.
                    sendMessageDelayed(msg, PAGE_DURATION)
                } else {
                    pager.indicatorView.visibility = View.GONE
                    pager.indicator2View.visibility = View.GONE
                }
            }
        }
    }

    init {
        orientation = VERTICAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        LayoutInflater.from(context).inflate(R.layout.connector_item_menu_page_horizontal_view, this, true)
        // The second indicator starts dimmed so that page 0 looks selected before the first timer
        // tick.
        indicator2View.alpha = 0.2f
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                bean?.let { bean ->
                    if (bean.isRecommendGroup) {
                        // 分页推荐构建时，需要在标题展示分页标题
                        val recommendGroupTitle = this@MenuItemViewPager.bean?.recommendGroupTitle
                        // Titles are indexed by page position; a position past the end of the list
                        // leaves the title unchanged.
                        if (recommendGroupTitle?.size ?: 0 > position) {
                            if (position == 0) {
                                tvTitle?.text = this@MenuItemViewPager.bean?.recommendGroupTitle?.get(position)
                            } else {
                                tvTitle?.text = this@MenuItemViewPager.bean?.recommendGroupTitle?.get(position)
                            }
                        }
                    }
                }

                if (pageNum > 1) {
                    // Clearing first drops any switch that is already scheduled, so a manual swipe
                    // restarts the full delay instead of flipping again early.
                    pageTimerHandler.removeCallbacksAndMessages(null)
                    val msg = pageTimerHandler.obtainMessage()
                    msg.what = PageTimerHandler.PAGE_TIME
                    msg.arg1 = position
                    pageTimerHandler.sendMessage(msg)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        viewPager.offscreenPageLimit = 1
    }


    class MenuPageAdapter(private val beanList: List<MenuBean>) : PagerAdapter() {

        /**
         * instantiateItem returns the page view itself as the key, so a plain equality check
         * matches them.
         */
        override fun isViewFromObject(view: View, data: Any): Boolean = view == data

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val rootView = LayoutInflater.from(container.context)
                .inflate(R.layout.connector_item_menu_page_horizontal_item_view, container, false)
            val flexItemView = rootView as FlexboxLayout
            container.addView(flexItemView)
            // Each page bean carries only that page's views, so the flexbox gets at most columnNum
            // items.
            flexItemView.addMenuItemView(beanList[position])
            return flexItemView
        }

        override fun destroyItem(container: ViewGroup, position: Int, data: Any) {
            if (data is View) {
                container.removeView(data)
            }
        }

        override fun getCount(): Int = beanList.size

        override fun getPageTitle(position: Int): CharSequence {
            return ""
        }
    }

    fun bind(menu: MenuBean, tvTitle: TextView) {
        this.bean = menu
        this.tvTitle = tvTitle

        val beanList = arrayListOf<MenuBean>()
        // 先判断是否可以放入到同一页面
        if (menu.columnNum >= menu.viewList.size) {
            // 可以全显示
            beanList.add(menu)
            indicatorView.visibility = View.GONE
            indicator2View.visibility = View.GONE
        } else {
            // 需要分页显示
            indicatorView.visibility = View.VISIBLE
            indicator2View.visibility = View.VISIBLE
            // Ceiling division: 7 views with columnNum 3 gives 7/3 = 2, plus 1 for the remainder,
            // which makes 3 pages holding views 0–2, 3–5 and 6.
            val beanPageSize = menu.viewList.size / menu.columnNum.toInt() + (if (menu.viewList.size % menu.columnNum.toInt() != 0) 1 else 0)
            for (pageIndex in 0 until beanPageSize) {
                val pageViewList = arrayListOf<View>()
                for (index in 0 until menu.columnNum.toInt()) {
                    // Pages are filled in order, so page 1, slot 2 with columnNum 3 maps to view
                    // 5; the bounds check leaves the last page short.
                    val viewIndex = menu.columnNum.toInt() * pageIndex + index
                    if (viewIndex < menu.viewList.size) {
                        pageViewList.add(menu.viewList[viewIndex])
                    }
                }
                val pageBean = MenuBean(
                    viewList = pageViewList,
                    columnNum = menu.columnNum
                )
                beanList.add(pageBean)
            }
        }

        // 先更新高度，防止先展示，后调整高度的问题
        val oneView = if (beanList.isNotEmpty()) {
            if (beanList[0].viewList != null && beanList[0].viewList.isNotEmpty()) {
                beanList[0].viewList[0]
            } else null
        } else null

        // Posted so that it runs after the view is attached; the first view's parent is measured,
        // and element 1 of the result becomes the pager height only when it is positive and
        // differs from the current height.
        oneView?.post {
            val maxHeight = (oneView.parent as? ViewGroup)?.unDisplayViewSize()?.get(1) ?: 0
            if (maxHeight > 0) {
                if (viewPager.height != maxHeight) {
                    val params = viewPager.layoutParams
                    params.height = maxHeight
                    viewPager.layoutParams = params
                }
            }
        }

        // Set before start, which reads it to decide whether to schedule the first switch.
        this.pageNum = beanList.size
        val pageAdapter = MenuPageAdapter(beanList)
        viewPager.adapter = pageAdapter
        start()
    }

    private fun start() {
        if (pageNum > 1) {
            pageTimerHandler.removeCallbacksAndMessages(null)
            val msg = pageTimerHandler.obtainMessage()
            msg.what = PageTimerHandler.SWITCH_PAGE
            // The first switch goes to page 1 from page 0, and to page 0 from any other page.
            val curPosition = if (viewPager.currentItem == 0) 1 else 0
            msg.arg1 = curPosition
            pageTimerHandler.sendMessageDelayed(msg, PAGE_DURATION)
        }
    }

    fun resume() {
        start()
    }

    fun pause() {
        // Removes every pending message, which stops the loop until resume or a page change posts
        // a new one.
        pageTimerHandler.removeCallbacksAndMessages(null)
    }
}
