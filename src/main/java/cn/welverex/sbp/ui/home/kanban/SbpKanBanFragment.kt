/*
 * Drives a dashboard screen that switches between two modes, "gondan" and "xungeng". Each mode has
 * its own summary figures and its own set of child pages in a ViewPager2 tied to a TabLayout. The
 * date range is kept as text in tvSelectTime; refreshData parses it into startTime and endTime,
 * passes them to every child page, and asks SbpVm for the current mode's summary, drawn by setView
 * or setpatrolView. Date buttons, the picker, pull-to-refresh and EventBus string events change
 * the range or mode, then reload the summary and, after a short delay, the child pages. pageType
 * and the fragments list are the shared state that decides which endpoint and pages are used, so
 * they are set before the adapter is rebuilt or data reloaded.
 */
package cn.welverex.sbp.ui.home.kanban

import android.graphics.Typeface
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.fragment.LateInitFragment
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.util.addStatusBarTopPadding
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.toDrawable
import cn.welverex.lzm.common.widget.LzmRefreshHeader
import cn.welverex.lzm.connector.common.dialog.LzmTimePickerSbpDailog
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.kanban.PatrolStatisicsBean
import cn.welverex.sbp.bean.kanban.StatisticsBean
import cn.welverex.sbp.config.Config
import cn.welverex.sbp.dialog.KanBanHomeTipDialog
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.utils.isIntegerForDouble
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundFrameLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SbpKanBanFragment : LateInitFragment(), View.OnClickListener {
    /**
     * Lazy because it needs requireContext, which throws until the fragment is attached; the same
     * drawable is reused each time the mode title gets its trailing icon.
     */
    private val projectMoreDrawable by lazy {
        R.mipmap.home_switch_down.toDrawable(requireContext())
    }

    /**
     * Scoped to this fragment through ViewModelProviders.of(this), so the view model lives as long
     * as the fragment rather than the activity.
     */
    private val sbpVm by lazy {
        ViewModelProviders.of(this).get(SbpVm::class.java)
    }

    /**
     * Selects the summary endpoint in refreshData and is passed to the tip dialog; only "gondan"
     * is tested, so any other value takes the patrol path.
     */
    private var pageType = "gondan"

    /**
     * Built once at construction from today's date repeated around a "-"; splitting on "-" yields
     * exactly two halves only while the date text itself holds no "-".
     */
    private val listStr = "${TimeUtil.todayDate(0)}-${TimeUtil.todayDate(0)}".split("-")

    /**
     * Each half has "/" turned into "-", so a value shaped like A/B/C becomes A-B-C; refreshData
     * and checkProInitTime overwrite both fields later.
     */
    private var startTime = listStr[0].replace("/", "-")

    private var endTime = listStr[1].replace("/", "-")


    /**
     * Each child page is created once and reused; its callback passes a fixed label and tab index
     * to setTotal, index 0 here.
     */
    private val sbpClassificationFragment by lazy {
        SbpClassificationFragment {
            setTotal("工单分类", 0)
        }
    }

    private val sbpDepartmentFragment by lazy {
        SbpDepartmentFragment {
            setTotal("部门", 1)
        }
    }

    private val sbpUserHomeFragment by lazy {
        SbpUserHomeFragment {
            setTotal("员工", 2)
        }
    }

    private val sbpPatrolHomeFragment by lazy {
        SbpPatrolHomeFragment {
            setTotal("巡更点", 0)
        }
    }

    private val sbpPatrolUserFragment by lazy {
        SbpPatrolUserFragment {
            setTotal("员工", 1)
        }
    }

    /**
     * Pages for "gondan" mode; a var because initView and loadRefreshGongdan shrink it to the
     * first page alone when Config.lastProjectId is 16.
     */
    var fragments = listOf(sbpClassificationFragment, sbpDepartmentFragment, sbpUserHomeFragment)

    /**
     * Pages for "xungeng" mode; their labels target tabs 0 and 1, matching their order in this
     * list.
     */
    val fragmentsPro = listOf(sbpPatrolHomeFragment, sbpPatrolUserFragment)

    override fun getLayoutId() = R.layout.fragment_sbp_kan_ban

    /**
     * Registers for the EventBus string events handled by clearCart; onDestroy removes the
     * registration, so the two must stay paired.
     */
    override fun setup() {
        EventBus.getDefault().register(this)
    }


    /**
     * Needs the view to exist. If no tab exists at position, or its custom view is not a TextView,
     * the safe-call chain changes nothing, e.g. the department page's index 1 when fragments holds
     * a single page.
     */
    fun setTotal(name: String, position: Int) = with(requireView()) {
        (findViewById<TabLayout>(R.id.tabLayoutKan).getTabAt(position)?.customView as? TextView)?.text = name
    }

    /**
     * Holds the running load so that a new loadData cancels the previous one before starting.
     */
    private var loadJob: Job? = null

    /**
     * Shows the content, starts the summary request and closes the refresh header, in that order.
     */
    override fun loadData() {
        loadJob?.cancel()
        // Main.immediate runs the block at once when already on the main thread, keeping the view
        // calls inside on the UI thread.
        loadJob = GlobalScope.launch(Dispatchers.Main.immediate) {
            showContent()
            refreshData()
            // finishRefresh runs right after the request is started, not after its result arrives,
            // since refreshData only registers an observer.
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        }
    }

    /**
     * Wires the pager, tabs, refresh header and click targets, then writes today's range into
     * tvSelectTime so the first refreshData has text to parse.
     */
    override fun initView() = with(requireView()) {
        findViewById<ConstraintLayout>(R.id.clTop).addStatusBarTopPadding()
        // Must run before the adapter is set, since getItemCount and offscreenPageLimit read
        // fragments.
        if (Config.lastProjectId == 16) {
            fragments = listOf(sbpClassificationFragment)
        }

        val activity = requireActivity()

        findViewById<ViewPager2>(R.id.viewPagerDy).apply {
            val tabLayout = requireView().findViewById<TabLayout>(R.id.tabLayoutKan)
            // Built on the activity, so the pages belong to the activity's fragment manager and
            // lifecycle; createFragment hands back the same lazily made instance for each
            // position.
            adapter = object : FragmentStateAdapter(activity) {
                override fun getItemCount() = fragments.size
                override fun createFragment(position: Int): Fragment = fragments[position]
            }
            isUserInputEnabled = true
            // attach creates one tab per page, each a bold centred TextView coloured c1 for
            // position 0 (selected at start) and c6 otherwise, giving the colour swap below its
            // starting state.
            TabLayoutMediator(tabLayout, this, object : TabLayoutMediator.TabConfigurationStrategy {
                override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                    tab.customView = TextView(activity).apply {
                        setPadding(0, activity.dp2px(14), 0, activity.dp2px(7))
                        textSize = 15f          //需要sp为单位
                        typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                        gravity = Gravity.CENTER
                        setTextColor(ContextCompat.getColor(activity, if (position == 0) R.color.c1 else R.color.c6))
                    }
                }
            }).attach()
            // Keeps colours in step: the tab losing selection turns c6, the newly selected one c1.
            tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    (tab?.customView as? TextView)?.setTextColor(ContextCompat.getColor(activity, R.color.c6))
                }

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    (tab?.customView as? TextView)?.setTextColor(ContextCompat.getColor(activity, R.color.c1))
                    try {
                        // This refreshes the selected page.
                        val preIndentPosition = (tab?.position ?: currentItem).let { if (it > fragments.size - 1) 0 else it }
                        fragments[preIndentPosition].refreshData()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {

                }

            })
            // Keeps every page alive off screen, so switching tabs does not recreate them.
            offscreenPageLimit = fragments.size
        }


        findViewById<SmartRefreshLayout>(R.id.refreshLayout).apply {
            setRefreshHeader(LzmRefreshHeader(requireContext()))
            setHeaderHeight(110f)
            // A pull reloads the summary at once and the child pages through the delayed
            // refreshListData.
            setOnRefreshListener {
                loadData()
                refreshListData()
            }
        }

        // All five views route to onClick, which switches on the view id.
        val listener = this@SbpKanBanFragment as View.OnClickListener
        findViewById<QMUIAlphaTextView>(R.id.tvProject).setOnClickListener(listener)
        findViewById<ImageView>(R.id.imgTip).setOnClickListener(listener)
        //选择时间
        findViewById<TextView>(R.id.tvSelectTime).setOnClickListener(listener)
        //昨天
        findViewById<TextView>(R.id.tvYesterday).setOnClickListener(listener)
        //今天
        findViewById<TextView>(R.id.tvToday).setOnClickListener(listener)

        findViewById<TextView>(R.id.tvSelectTime).text = "${TimeUtil.todayDate(0)}-${TimeUtil.todayDate(0)}"
        Unit
    }

    /**
     * Today and yesterday restyle both buttons and rewrite tvSelectTime with that day as both
     * start and end. The text is set before rootView.reLoadData, and refreshData reads the range
     * from that text. The child pages are then refreshed.
     */
    override fun onClick(v: View) = with(requireView()) {
        when (v.id) {
            R.id.tvProject -> {
                KanbanProjectActivity.lunch(requireActivity())
            }
            R.id.imgTip -> {
                val activity = requireActivity()
                // The class's simple name is the tag, so a dialog already shown is found and
                // removed at once, leaving a single copy that carries the current pageType.
                val tagKanBalDialog = KanBanHomeTipDialog::class.java.simpleName
                (activity.supportFragmentManager.findFragmentByTag(tagKanBalDialog) as? KanBanHomeTipDialog)?.apply {
                    val transaction = activity.supportFragmentManager.beginTransaction()
                    transaction.remove(this)
                    transaction.commitNowAllowingStateLoss()
                }
                KanBanHomeTipDialog(pageType).show(
                        activity.supportFragmentManager,
                        tagKanBalDialog
                )
            }
            R.id.tvSelectTime -> {
                selectTime()
            }
            R.id.tvToday -> {
                findViewById<TextView>(R.id.tvYesterday).setBackgroundResource(R.drawable.home_kanban_time_bg_false)
                findViewById<TextView>(R.id.tvYesterday).setTextColor(resources.getColor(R.color.c6))

                findViewById<TextView>(R.id.tvToday).setBackgroundResource(R.drawable.home_kanban_time_bg)
                findViewById<TextView>(R.id.tvToday).setTextColor(resources.getColor(R.color.c1))

                findViewById<TextView>(R.id.tvSelectTime).text = "${TimeUtil.todayDate(0)}-${TimeUtil.todayDate(0)}"
                this@SbpKanBanFragment.rootView.reLoadData(true, false)
                refreshListData()
            }
            R.id.tvYesterday -> {
                findViewById<TextView>(R.id.tvYesterday).setBackgroundResource(R.drawable.home_kanban_time_bg)
                findViewById<TextView>(R.id.tvYesterday).setTextColor(resources.getColor(R.color.c1))

                findViewById<TextView>(R.id.tvToday).setBackgroundResource(R.drawable.home_kanban_time_bg_false)
                findViewById<TextView>(R.id.tvToday).setTextColor(resources.getColor(R.color.c6))

                // todayDate(-1) gives the previous day, with the same offset style as todayDate(0)
                // for today.
                findViewById<TextView>(R.id.tvSelectTime).text = "${TimeUtil.todayDate(-1)}-${TimeUtil.todayDate(-1)}"
                this@SbpKanBanFragment.rootView.reLoadData(true, false)
                refreshListData()
            }
            else -> Unit
        }
    }


    /**
     * The picker's callback writes the chosen range text straight into tvSelectTime, which must
     * keep the "start-end" shape refreshData splits; neither day button stays highlighted because
     * the range is custom.
     */
    private fun selectTime() {
        LzmTimePickerSbpDailog(requireContext()) {
            requireView().findViewById<TextView>(R.id.tvSelectTime).text = it
            requireView().findViewById<TextView>(R.id.tvYesterday).setBackgroundResource(R.drawable.home_kanban_time_bg_false)
            requireView().findViewById<TextView>(R.id.tvYesterday).setTextColor(resources.getColor(R.color.c6))
            requireView().findViewById<TextView>(R.id.tvToday).setBackgroundResource(R.drawable.home_kanban_time_bg_false)
            requireView().findViewById<TextView>(R.id.tvToday).setTextColor(resources.getColor(R.color.c6))
            rootView.reLoadData(true, false)
            refreshListData()

        }.show()
    }

    /**
     * The range comes from tvSelectTime split on "-": index 0 is the start, index 1 the end, each
     * with "/" turned into "-". Text with no "-" leaves a single part, and index 1 throws. All
     * five child pages receive the range, including those outside the current adapter, so they
     * already hold it when a mode switch shows them.
     */
    override fun refreshData(delayToLoadData: Long) = with(requireView()) {
        val list = requireView().findViewById<TextView>(R.id.tvSelectTime).text.split("-")
        startTime = list[0].replace("/", "-")
        endTime = list[1].replace("/", "-")
        sbpClassificationFragment.setTimeTxt(startTime, endTime)
        sbpDepartmentFragment.setTimeTxt(startTime, endTime)
        sbpUserHomeFragment.setTimeTxt(startTime, endTime)
        sbpPatrolHomeFragment.setTimeTxt(startTime, endTime)
        sbpPatrolUserFragment.setTimeTxt(startTime, endTime)
        // "gondan" calls statisticsNum with 1 as its first argument; any other pageType calls
        // patrolStatisticsNum. Only a Success state with non-null data updates the view; other
        // states leave the last figures on screen. Each call observes the returned LiveData with
        // this fragment as owner.
        if (pageType == "gondan") {
            sbpVm.statisticsNum(1, startTime, endTime).observe(this@SbpKanBanFragment) {
                when (it.state) {
                    ResourceState.Success -> {
                        it.data?.let { it1 -> setView(it1) }
                    }
                    else -> {

                    }
                }
            }
        } else {
            sbpVm.patrolStatisticsNum(startTime, endTime).observe(this@SbpKanBanFragment) {
                when (it.state) {
                    ResourceState.Success -> {
                        it.data?.let { it1 -> setpatrolView(it1) }
                    }
                    else -> {

                    }
                }
            }
        }
    }

    /**
     * 刷新fragment数据
     */
    private fun refreshListData() {
        // Runs 100 ms later on a Handler bound to the calling thread's looper, the main thread on
        // the click and refresh paths; every child page refreshes, whether or not it is in the
        // current adapter.
        Handler().postDelayed({
            if (sbpClassificationFragment != null) {
                sbpClassificationFragment.refreshData()
            }
            if (sbpDepartmentFragment != null) {
                sbpDepartmentFragment.refreshData()
            }
            if (sbpUserHomeFragment != null) {
                sbpUserHomeFragment.refreshData()
            }
            if (sbpPatrolHomeFragment != null) {
                sbpPatrolHomeFragment.refreshData()
            }
            if (sbpPatrolUserFragment != null) {
                sbpPatrolUserFragment.refreshData()
            }
        }, 100)
    }

    /**
     * Under project 16 the response and timeliness rows are hidden, otherwise shown; then the four
     * counts, fixed labels, rates and the three progress bars are filled in.
     */
    private fun setView(statisticsBean: StatisticsBean) = with(requireView()) {
        if (Config.lastProjectId==16){
            findViewById<LinearLayout>(R.id.llResponseView).visibility= View.GONE
            findViewById<LinearLayout>(R.id.llTimelyView).visibility= View.GONE
        }else{
            findViewById<LinearLayout>(R.id.llResponseView).visibility= View.VISIBLE
            findViewById<LinearLayout>(R.id.llTimelyView).visibility= View.VISIBLE
        }
        setTextView(findViewById<TextView>(R.id.tvOrderAllNum), statisticsBean.totalNum)
        setTextView(findViewById<TextView>(R.id.tvRunningNum), statisticsBean.runningNum)
        setTextView(findViewById<TextView>(R.id.tvCompletedNum), statisticsBean.completedNum)
        setTextView(findViewById<TextView>(R.id.tvInvalidNum), statisticsBean.invalidNum)
        //处理工单总数文案
        findViewById<TextView>(R.id.tvOrderAllTxt).text = "工单总数"

        findViewById<TextView>(R.id.tvProcessTxt).text = "流程中"

        // completedRate is also dereferenced with !! for the bar further down, so a null value
        // there throws after this call.
        setRoteView(findViewById<TextView>(R.id.tvRateNum), findViewById<TextView>(R.id.tvCompleteTempNum), statisticsBean.completedRate)

        //响应率为空 直接显示100的 并且进度条满值
        if (statisticsBean.responseRate != null) {
            setRoteView(findViewById<TextView>(R.id.tvResponseNum), findViewById<TextView>(R.id.tvResponseTempNum), statisticsBean.responseRate)
            // Bar width is pbBg's measured width times the rate as a fraction, capped at 1: with a
            // 300 px background, 45 gives 135 px and 120 is capped to 300 px. A background not yet
            // measured gives 0.
            findViewById<QMUIRoundFrameLayout>(R.id.responseContent).layoutParams.width = (findViewById<QMUIRoundFrameLayout>(R.id.pbBg).measuredWidth * if (statisticsBean.responseRate!!.toFloat() * 0.01f > 1) 1f else statisticsBean.responseRate!!.toFloat() * 0.01f).toInt() + 0
        } else {
            // A null rate is shown as 100 with a full-width bar.
            setRoteView(findViewById<TextView>(R.id.tvResponseNum), findViewById<TextView>(R.id.tvResponseTempNum), 100)
            findViewById<QMUIRoundFrameLayout>(R.id.responseContent).layoutParams.width = (findViewById<QMUIRoundFrameLayout>(R.id.pbBg).measuredWidth * 1f).toInt()
        }


        //及时率为空 直接显示100的 并且进度条满值
        if (statisticsBean.timelinessRate != null) {
            setRoteView(findViewById<TextView>(R.id.tvtimelyNum), findViewById<TextView>(R.id.tvTimelyTempNum), statisticsBean.timelinessRate)
            findViewById<QMUIRoundFrameLayout>(R.id.timelyContent).layoutParams.width = (findViewById<QMUIRoundFrameLayout>(R.id.pbBg).measuredWidth * (if (statisticsBean.timelinessRate!!.toFloat() * 0.01f > 1) 1f else statisticsBean.timelinessRate!!.toFloat() * 0.01f)).toInt() + 0
        } else {
            setRoteView(findViewById<TextView>(R.id.tvtimelyNum), findViewById<TextView>(R.id.tvTimelyTempNum), 100)
            findViewById<QMUIRoundFrameLayout>(R.id.timelyContent).layoutParams.width = (findViewById<QMUIRoundFrameLayout>(R.id.pbBg).measuredWidth * 1f).toInt()
        }

        findViewById<TextView>(R.id.tvTimeConsuming).text = TimeUtil.formatTimeS(statisticsBean.timeConsuming)

        //进度条显示的完成率
        findViewById<QMUIRoundFrameLayout>(R.id.pbContent).layoutParams.width = (findViewById<QMUIRoundFrameLayout>(R.id.pbBg).measuredWidth * (if (statisticsBean.completedRate!!.toFloat() * 0.01f > 1) 1f else statisticsBean.completedRate!!.toFloat() * 0.01f)).toInt() + 0
        Unit
    }

    //设置完成率和响应率，及时率， 完成率为空默认显示什么 各自页面单处理
    private fun setRoteView(showTextView: TextView, tempTextView: TextView, roate: Number?) {
        // Only a rate above 0 shows the figure; null, zero and negative values hide it and show
        // the placeholder view. When isIntegerForDouble accepts the value and its text has a dot,
        // only the part before the dot is shown, so 50.0 would give "50%"; otherwise the full
        // text, such as "12.5%", is used.
        if (roate != null && roate!!.toDouble() > 0) {
            showTextView.visibility = VISIBLE
            tempTextView.visibility = GONE
            if (isIntegerForDouble(roate!!.toDouble())&&roate!!.toString().contains(".")){
                showTextView.text = "${roate!!.toString().split(".")[0]}%"
            }else{
                showTextView.text = "${roate.toString()}%"
            }
        } else {
            showTextView.visibility = GONE
            tempTextView.visibility = VISIBLE
        }
    }

    private fun setpatrolView(patrolStatisicsBean: PatrolStatisicsBean) = with(requireView()) {
        //处理巡更的相关数据展示， 隐藏响应率和及时率
        findViewById<LinearLayout>(R.id.llResponseView).visibility = GONE
        // Patrol mode always hides the response and timeliness rows, then fills the patrol sign-in
        // counts alongside the shared ones.
        findViewById<LinearLayout>(R.id.llTimelyView).visibility = GONE

        setTextView(findViewById<TextView>(R.id.tvOrderAllNum), patrolStatisicsBean.totalNum)
        setTextView(findViewById<TextView>(R.id.tvRunningNum), patrolStatisicsBean.runningNum)
        setTextView(findViewById<TextView>(R.id.tvCompletedNum), patrolStatisicsBean.completedNum)
        // The slot tvInvalidNum shows patrolObstaclesNum in this mode.
        setTextView(findViewById<TextView>(R.id.tvInvalidNum), patrolStatisicsBean.patrolObstaclesNum)
        setTextView(findViewById<TextView>(R.id.tvPatrolNum), patrolStatisicsBean.pointNum)
        setTextView(findViewById<TextView>(R.id.tvUnSignNum), patrolStatisicsBean.unSignNum)
        setTextView(findViewById<TextView>(R.id.tvSignNum), patrolStatisicsBean.signNum)
        setTextView(findViewById<TextView>(R.id.tvExSignNum), patrolStatisicsBean.exSignNum)

        //处理任务总数文案
        findViewById<TextView>(R.id.tvOrderAllTxt).text = "任务总数"

        //处理未完成文案
        findViewById<TextView>(R.id.tvProcessTxt).text = "未完成"

        setRoteView(findViewById<TextView>(R.id.tvRateNum), findViewById<TextView>(R.id.tvCompleteTempNum), patrolStatisicsBean.completedRate)

        findViewById<TextView>(R.id.tvTimeConsuming).text = TimeUtil.formatTimeS(patrolStatisicsBean.timeConsuming)

        //进度条显示的完成率
        val tvRateNumPadding = if (patrolStatisicsBean.completedRate!!.toFloat() > 0) 80 else 0
        // Same capped-fraction width as setView, plus 80 px when the rate is above 0: 300 px and
        // 50 give 150 + 80 = 230 px, while a rate of 0 gives 0. completedRate must not be null, as
        // both uses dereference it with !!.
        findViewById<QMUIRoundFrameLayout>(R.id.pbContent).layoutParams.width = (findViewById<QMUIRoundFrameLayout>(R.id.pbBg).measuredWidth * (if (patrolStatisicsBean.completedRate!!.toFloat() * 0.01f > 1) 1f else patrolStatisicsBean.completedRate!!.toFloat() * 0.01f)).toInt() + tvRateNumPadding
        Unit
    }

    /**
     * Shows the count as its decimal text.
     */
    private fun setTextView(textView: TextView, num: Int) {
        textView.text = "$num"
    }

    /**
     * Called on the main thread for any String posted to the default EventBus; only the three
     * strings below act, any other is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun clearCart(evt: String) {
        when (evt) {
            "kan_ban_gong" -> loadRefreshGongdan()
            "kan_ban_xungeng" -> {
                requireView().findViewById<QMUIAlphaTextView>(R.id.tvProject).text = "巡更看板"
                // pageType changes before rootView.reLoadData, and checkProInitTime resets
                // tvSelectTime, so any refreshData that follows reads the patrol mode and today's
                // range.
                pageType = "xungeng"
                requireView().findViewById<TextView>(R.id.tvOrderTypeTxt).text = "报单数"
                requireView().findViewById<QMUIAlphaTextView>(R.id.tvProject).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, projectMoreDrawable, null)
                checkProInitTime()
                requireView().findViewById<LinearLayout>(R.id.llProView).visibility = VISIBLE
                rootView.reLoadData(true, false)
                val activity = requireActivity()

                requireView().findViewById<ViewPager2>(R.id.viewPagerDy).apply {
                    val tabLayout = requireView().findViewById<TabLayout>(R.id.tabLayoutKan)
                    // Replaces the adapter with the patrol pages and attaches a new mediator and
                    // selection listener, the same setup initView gives the "gondan" pages.
                    adapter = object : FragmentStateAdapter(activity) {
                        override fun getItemCount() = fragmentsPro.size
                        override fun createFragment(position: Int): Fragment = fragmentsPro[position]
                    }
                    isUserInputEnabled = true

                    TabLayoutMediator(tabLayout, this, object : TabLayoutMediator.TabConfigurationStrategy {
                        override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                            tab.customView = TextView(activity).apply {
                                setPadding(0, activity.dp2px(14), 0, activity.dp2px(7))
                                textSize = 15f          //需要sp为单位
                                typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                                gravity = Gravity.CENTER
                                setTextColor(ContextCompat.getColor(activity, if (position == 0) R.color.c1 else R.color.c6))
                            }
                        }
                    }).attach()

                    tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                        override fun onTabUnselected(tab: TabLayout.Tab?) {
                            (tab?.customView as? TextView)?.setTextColor(ContextCompat.getColor(activity, R.color.c6))
                        }

                        override fun onTabSelected(tab: TabLayout.Tab?) {
                            (tab?.customView as? TextView)?.setTextColor(ContextCompat.getColor(activity, R.color.c1))
                            try {
                                // This refreshes the selected patrol page.
                                val preIndentPosition = (tab?.position ?: currentItem).let { if (it > fragmentsPro.size - 1) 0 else it }
                                fragmentsPro[preIndentPosition].refreshData()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        override fun onTabReselected(tab: TabLayout.Tab?) {

                        }

                    })
                    offscreenPageLimit = fragmentsPro.size
                }
            }
            "switchProject" -> {
                loadRefreshGongdan()
            }
        }
    }

    /**
     * Restores "gondan" mode; used both for its own event and for "switchProject".
     */
    private fun loadRefreshGongdan() {
        requireView().findViewById<QMUIAlphaTextView>(R.id.tvProject).text = "工单看板"
        pageType = "gondan"
        requireView().findViewById<TextView>(R.id.tvOrderTypeTxt).text = "无效单"
        requireView().findViewById<QMUIAlphaTextView>(R.id.tvProject).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, projectMoreDrawable, null)
        checkProInitTime()
        // Rebuilt from Config.lastProjectId each time, since the project may have changed since
        // initView; it must be set before the adapter below reads it.
        fragments = if (Config.lastProjectId == 16) listOf(sbpClassificationFragment) else listOf(sbpClassificationFragment, sbpDepartmentFragment, sbpUserHomeFragment)
        requireView().findViewById<LinearLayout>(R.id.llProView).visibility = GONE
        rootView.reLoadData(true, false)
        val activity = requireActivity()

        requireView().findViewById<ViewPager2>(R.id.viewPagerDy).apply {
            val tabLayout = requireView().findViewById<TabLayout>(R.id.tabLayoutKan)
            adapter = object : FragmentStateAdapter(activity) {
                override fun getItemCount() = fragments.size
                override fun createFragment(position: Int): Fragment = fragments[position]
            }
            isUserInputEnabled = true
            TabLayoutMediator(tabLayout, this, object : TabLayoutMediator.TabConfigurationStrategy {
                override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                    tab.customView = TextView(activity).apply {
                        setPadding(0, activity.dp2px(14), 0, activity.dp2px(7))
                        textSize = 15f          //需要sp为单位
                        typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                        gravity = Gravity.CENTER
                        setTextColor(ContextCompat.getColor(activity, if (position == 0) R.color.c1 else R.color.c6))
                    }
                }
            }).attach()

            tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    (tab?.customView as? TextView)?.setTextColor(ContextCompat.getColor(activity, R.color.c6))
                }

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    (tab?.customView as? TextView)?.setTextColor(ContextCompat.getColor(activity, R.color.c1))
                    try {
                        val preIndentPosition = (tab?.position ?: currentItem).let { if (it > fragments.size - 1) 0 else it }
                        fragments[preIndentPosition].refreshData()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {

                }
            })
            offscreenPageLimit = fragments.size
        }
    }

    /**
     * Resets the range to today in the fields, the button styles and the tvSelectTime text, in the
     * same format refreshData parses.
     */
    private fun checkProInitTime() = with(requireView()) {
        val listStr = "${TimeUtil.todayDate(0)}-${TimeUtil.todayDate(0)}".split("-")
        startTime = listStr[0].replace("/", "-")
        endTime = listStr[1].replace("/", "-")
        findViewById<TextView>(R.id.tvYesterday).setBackgroundResource(R.drawable.home_kanban_time_bg_false)
        findViewById<TextView>(R.id.tvYesterday).setTextColor(resources.getColor(R.color.c6))

        findViewById<TextView>(R.id.tvToday).setBackgroundResource(R.drawable.home_kanban_time_bg)
        findViewById<TextView>(R.id.tvToday).setTextColor(resources.getColor(R.color.c1))


        requireView().findViewById<TextView>(R.id.tvSelectTime).text = "${TimeUtil.todayDate(0)}-${TimeUtil.todayDate(0)}"
        Unit
    }

    /**
     * Removes the EventBus registration made in setup.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
