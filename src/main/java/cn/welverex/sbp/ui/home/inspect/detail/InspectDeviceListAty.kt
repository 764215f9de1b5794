/*
 * Shows the devices of one inspection task on two pages, with a title bar that has filter and
 * search icons and a tab strip above a ViewPager2. Both pages are InspectDeviceFragment objects,
 * built once from the task id and group id read from the launching intent. Each page reports its
 * tab label through a callback that rewrites the text of the matching tab. The filter icon opens a
 * dialog seeded from the page on screen and sends the chosen criteria back to that page. Selecting
 * a tab, or coming back to the activity, makes the pages reload.
 */
package cn.welverex.sbp.ui.home.inspect.detail

import android.app.Activity
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarNewImageValue
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.sbp.R
import cn.welverex.sbp.config.safe2Int
import cn.welverex.sbp.dialog.InspectDeviceFilterDialog

import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

@Route(path = "/sbp/InspectDeviceListAty")
class InspectDeviceListAty : BaseActivity() {
    /**
     * Read lazily on first access. A null intent or missing extra gives an empty string, which is
     * later passed through safe2Int for the filter dialog.
     */
    private val taskId: String by lazy { intent?.getStringExtra("task_id_key") ?: "" }//获取值

    /**
     * Defaults to 0 when the extra or the intent is absent.
     */
    private val groupId: Int by lazy { intent?.getIntExtra("group_id_key", 0) ?: 0 }//获取值

    /**
     * Removing any dialog already under the same tag with commitNowAllowingStateLoss runs at once,
     * even after state is saved, so the new dialog shown with that tag is the only one found by
     * it. The dialog is seeded from the current page, or status 0 and no filter bean when there is
     * none.
     */
    private val filterView: QMUITopBarNewImageValue by lazy {
        QMUITopBarNewImageValue(
            R.id.top_bar_right_icon,
            R.mipmap.lzm_wg_db_shaixuan,
            onClickListener = {
                val tag = InspectDeviceFilterDialog::class.java.simpleName
                // 移除已存在的筛选弹窗后重新显示
                val oldDialog = supportFragmentManager.findFragmentByTag(tag) as? InspectDeviceFilterDialog
                if (oldDialog != null) {
                    val transaction = supportFragmentManager.beginTransaction()
                    transaction.remove(oldDialog)
                    transaction.commitNowAllowingStateLoss()
                }
                val dialog = InspectDeviceFilterDialog()
                dialog.setListener { bean -> getCurrentFragment()?.filter(bean) }
                val current = getCurrentFragment()
                dialog.show(
                    supportFragmentManager, tag, taskId.safe2Int(), current?.inspectStatus
                        ?: 0, groupId, current?.filterBean
                )
            }
        )
    }


    /**
     * Opens the search screen with the same task and group id; no result is handled here.
     */
    private val searchView: QMUITopBarNewImageValue by lazy {
        QMUITopBarNewImageValue(
            R.id.top_bar_right_icon1, R.mipmap.sbp_home_search,
            onClickListener = {
                InspectDeviceSearchAty.lunch(this@InspectDeviceListAty, taskId, groupId)
            }
        )
    }

    /**
     * The list holds the fragment objects themselves, so createFragment returns these same
     * instances. That lets getCurrentFragment, onRestart and the tab listener reach the pages the
     * pager shows. Page 0 gets third argument 0 and a callback that relabels tab 0; page 1 gets 1
     * and relabels tab 1.
     */
    private val fragments: List<InspectDeviceFragment> by lazy {
        listOf(InspectDeviceFragment(taskId, groupId, 0) { str ->
            resetTabName(str, 0)
        }, InspectDeviceFragment(taskId, groupId, 1) { str ->
            resetTabName(str, 1)
        })
    }

    /**
     * The title bar is built by hand before the pager is wired, because the wrapper below needs
     * the back button, title and right text created here.
     */
    override fun setup() {
        setContentView(R.layout.sbp_activity_inspect_device_list)

        val titleBar = findViewById<QMUITopBarLayout>(R.id.titleBar)

        // 标题
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.sbp_device_list)
        titleView.visibility = View.VISIBLE
        // Caps the title at half the screen width, e.g. 540 px on a 1080 px screen, and truncates
        // it with an ellipsis on one line.
        titleView.maxWidth = getScreenWidth() / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        titleView.setTextColor(ContextCompat.getColor(this, R.color.c11))
        titleBar.setCenterView(titleView)

        // 返回按钮
        val backButton = QMUIAlphaImageButton(this)
        val backParams = RelativeLayout.LayoutParams(dp2px(40), dp2px(40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(R.mipmap.navigation_back_white)
        backButton.setOnClickListener { finish() }
        val padding = dp2px(10)
        backButton.setPadding(padding, padding, padding, padding)
        titleBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        // 右侧文字（隐藏）
        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, R.color.c11))
        rightText.text = ""
        // Added hidden, with a no-op click listener, but still handed to QMUITopBarWrapper below.
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        titleBar.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // Errors from colouring the bar or making the status bar translucent are printed and
        // swallowed, so setup goes on; dark status bar mode is applied either way.
        try {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c1))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c1))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarDarkMode(this)

        val wrapper = QMUITopBarWrapper(backButton, titleView, rightText, titleBar)

        // Passing both lazy values here is what first creates the filter and search icon objects.
        wrapper.replaceRightView2Images(this, listOf(filterView,searchView))

        val viewPager = findViewById<ViewPager2>(R.id.viewPager)
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)

        viewPager.isUserInputEnabled = true
        viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = fragments.size

            override fun createFragment(position: Int): Fragment = fragments[position]
        }

        // Each tab gets a bold, centred TextView as its custom view. Only position 0 starts in
        // colour c1 and the rest in c6, matching the pager's first item 0. Later colour changes
        // come from the listener below.
        val mediator = TabLayoutMediator(tabLayout, viewPager, object : TabLayoutMediator.TabConfigurationStrategy {
            override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                val tv = TextView(this@InspectDeviceListAty)
                tv.setPadding(0, dp2px(14), 0, dp2px(7))
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                tv.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                tv.gravity = Gravity.CENTER
                val id = if (position == 0) R.color.c1 else R.color.c6
                tv.setTextColor(ContextCompat.getColor(this@InspectDeviceListAty, id))
                tab.customView = tv
            }
        })
        mediator.attach()

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                val tv = tab?.customView as? TextView
                ContextCompat.getColor(this@InspectDeviceListAty, R.color.c6).let {
                    tv?.setTextColor(it)
                }
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                val tv = tab?.customView as? TextView
                ContextCompat.getColor(this@InspectDeviceListAty, R.color.c1).let {
                    tv?.setTextColor(it)
                }
                try {
                    // Reloads the page at the newly selected tab's index, falling back to
                    // currentItem when the tab is missing. Anything past the last index wraps to 0.
                    var pos = tab?.position ?: viewPager.currentItem
                    if (pos > fragments.size - 1) {
                        pos = 0
                    }

                    fragments[pos].refreshData()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })

        // Set to the page count, so the pager keeps every page created beside the visible one.
        viewPager.offscreenPageLimit = fragments.size
    }

    /**
     * 重置tab名字
     * */
    private fun resetTabName(str: String, position: Int) {
        // Looks the tab up on each call; if the tab or its custom view is not there yet, the label
        // is left unchanged.
        val tab = findViewById<TabLayout>(R.id.tabLayout).getTabAt(position)
        val tv = tab?.customView as? TextView
        tv?.text = str
    }

    private fun getCurrentFragment(): InspectDeviceFragment? {
        // An index past the list or any other error gives null, so callers fall back to their
        // defaults instead of failing.
        return try {
            fragments[findViewById<ViewPager2>(R.id.viewPager).currentItem]
        } catch (e: Exception) {
            null
        }
    }

    override fun onRestart() {
        super.onRestart()
        // On return to this screen, the visible page reloads in full while the others only refresh
        // their counts.
        fragments.forEachIndexed { index, fragment ->
            if (index == findViewById<ViewPager2>(R.id.viewPager).currentItem) {
                fragment.refreshData()
            } else {
                fragment.refreshNum()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The safe call covers a tab layout that is no longer found after super.onDestroy.
        findViewById<TabLayout>(R.id.tabLayout)?.clearOnTabSelectedListeners()
    }

    companion object {
        /**
         * Default request code for lunch; callers can pass another.
         */
        const val DEVICE_LIST_REQUEST_CODE = 1315

        fun lunch(activity: Activity, taskId: String, groupId: Int, code: Int = DEVICE_LIST_REQUEST_CODE) {
            // Navigates by the route declared on this class. The extras use the same key strings
            // the lazy fields read, so the two sets of keys must match.
            val postcard = ARouterUtil.getARouter().build("/sbp/InspectDeviceListAty")
            postcard.withString("task_id_key", taskId)
            postcard.withInt("group_id_key", groupId)
            postcard.navigation(activity, code)
        }
    }
}
