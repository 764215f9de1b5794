/*
 * Hosts a tab bar laid out as a grid and a non-swipeable pager whose pages are built lazily from a
 * table keyed by page id. setup fills that table, binds the pager adapter to a shared page list,
 * then observes the tab config from MainVm. On success with at least one tab, it sizes the grid,
 * fills the tab adapter and rebuilds the page list in tab order. The tab adapter gets this
 * fragment as its (Int, Int) callback. Event handlers and goHome/goMine find tabs by page id to
 * select them or update red dots, and skip all work while the fragment is detached.
 */
package cn.welverex.lzm.scaffold.ui.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.WebParam
import cn.welverex.lzm.common.ui.fragment.BaseFragment
import cn.welverex.lzm.common.ui.fragment.BaseMainFragment
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.connector.HostHelper
import cn.welverex.lzm.connector.event.BaseEvent
import cn.welverex.lzm.connector.feat.FeatureConfigService
import cn.welverex.lzm.connector.push.PushServiceHelper
import cn.welverex.lzm.connector.push.entity.DotChangedEvt
import cn.welverex.lzm.scaffold.R
import cn.welverex.lzm.scaffold.adapter.TabbarAdapter
import cn.welverex.lzm.scaffold.data.bean.TabItemInfo
import cn.welverex.lzm.scaffold.ui.vm.MainVm
import kotlinx.android.synthetic.main.fragment_main.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainFragment : BaseMainFragment(R.layout.fragment_main), (Int, Int) -> Unit {

    /**
     * The safe cast yields null when the route does not resolve to a HostHelper.
     */
    private val hostHelper: HostHelper? by lazy {
        ARouterUtil.navigation("/host/IndexMenuViewHolderFactory") as? HostHelper
    }

    /**
     * Evaluated during construction, so it forces hostHelper right away; falls back to
     * "/scaffold/update" when the helper is missing or returns null.
     */
    private val userCenterRouterPath: String = hostHelper?.userCenterRouterPath() ?: "/scaffold/update"

    private lateinit var mainVm: MainVm

    private lateinit var fragmentAdapter: PagerFragmentAdapter

    // Keyed by the page id of a tab
    private val fragmentMap = HashMap<Int, Lazy<BaseFragment?>>()

    /**
     * First access also installs the adapter on mainTabBar, so it must happen after the view
     * exists.
     */
    private val tabAdapter: TabbarAdapter by lazy {
        val adapter = TabbarAdapter(requireContext(), this)
        mainTabBar.adapter = adapter
        adapter
    }

    /**
     * The same list instance is handed to PagerFragmentAdapter, so initFragments refills it in
     * place rather than replacing it.
     */
    private val fragments = ArrayList<Lazy<BaseFragment?>>()

    /**
     * Only the position is used; pageId is ignored here.
     */
    override fun invoke(position: Int, pageId: Int) {
        mainContent.currentItem = position
    }

    override fun useEvent(): Boolean {
        return true
    }

    private fun getUpdateFragment(): BaseFragment {
        return ARouterUtil.navigation("/scaffold/update") as BaseFragment
    }

    override fun setup() {
        mainVm = ViewModelProviders.of(this).get(MainVm::class.java)

        initMap()

        mainContent.setCanScroll(false)
        mainContent.offscreenPageLimit = 3
        // The adapter starts with an empty list until the tab config arrives.
        fragmentAdapter = PagerFragmentAdapter(childFragmentManager, fragments)
        mainContent.adapter = fragmentAdapter

        // If the service is absent, isDynamic defaults to false.
        val featureConfigService: FeatureConfigService? = ARouterUtil.navigation("/common_service/feature_config") as FeatureConfigService?

        val isDynamic = featureConfigService?.dynamicTabbar() ?: false

        mainVm.getTabbars(isDynamic).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> it.data?.let { tabs ->
                    if (tabs.tabs.isNotEmpty()) {
                        // One column per tab puts every tab in a single row, e.g. 5 tabs give a
                        // span count of 5.
                        mainTabBar.layoutManager = GridLayoutManager(requireContext(), tabs.tabs.size)
                        tabAdapter.refreshData(tabs.tabs, tabs.titleColor)

                        initFragments(tabs.tabs)
                    }
                }
            }
        })
    }

    private fun initMap() {
        val indexFragment = lazy { IndexFragment() }
        // Each page is wrapped in lazy so routing and creation happen only when the pager first
        // asks for it; navigation may return null.
        val mallFragment = lazy { ARouterUtil.getARouter().build("/ec/index").apply { withInt("mall_type", 2) }.navigation(requireActivity()) as BaseFragment? }
        val discoveryFragment = lazy { ARouterUtil.getARouter().build("/discovery/DiscoveryFragment").apply { withString("url", null) }.navigation(requireActivity()) as? BaseFragment }
        val mineFragment = lazy { ARouterUtil.navigation(userCenterRouterPath) as BaseFragment? }
        val h5Fragment = lazy { ARouterUtil.getARouter().build("/web/WebViewFragment").apply { withSerializable("web_param", WebParam()) }.navigation(requireActivity()) as BaseFragment? }

        val serviceFragment = lazy { ARouterUtil.getARouter().build("/pservice/PlatformServiceFragment").withString("custom_title", "服务").withBoolean("hide_back", true).navigation(requireContext()) as BaseFragment? }

        val entranceFragment = lazy { ARouterUtil.getARouter().build("/entrance/EntranceGuardFragment").withBoolean("hide_back", true).navigation(requireContext()) as BaseFragment? }

        // Keys must match TabItemInfo.pageId; any id without an entry falls back to the update
        // fragment in initFragments.
        fragmentMap[1001] = indexFragment
        fragmentMap[1002] = mallFragment
        fragmentMap[1003] = discoveryFragment
        fragmentMap[1004] = mineFragment
        fragmentMap[1007] = serviceFragment
        fragmentMap[1006] = entranceFragment
        fragmentMap[1005] = h5Fragment
    }

    private fun initFragments(tabinfos: List<TabItemInfo>) {
        // Example: tabs with page ids 1001, 1003, 9999 give the index page, the discovery page and
        // an update-fragment fallback, in that order.
        fragments.clear()
        tabinfos.forEach { info ->
            fragments.add(fragmentMap[info.pageId] ?: lazy { getUpdateFragment() })
        }

        // Because getItemPosition returns POSITION_NONE, this makes the pager query every page
        // again.
        fragmentAdapter.notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDotStateChanged(evt: DotChangedEvt) {
        showMainDot()
    }

    override fun goHome() {
        if (!isAdded) {
            return
        }
        // Selects the first tab whose page id is 1001; does nothing if no tab has it.
        for (i in 0 until tabAdapter.tabinfos.size) {
            if (tabAdapter.tabinfos[i].pageId == 1001) {
                tabAdapter.setSelectedPosition(i)
                break
            }
        }
    }

    override fun goMine() {
        if (!isAdded) {
            return
        }
        for (i in 0 until tabAdapter.tabinfos.size) {
            if (tabAdapter.tabinfos[i].pageId == 1004) {
                tabAdapter.setSelectedPosition(i)
                break
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BaseEvent<Any>) {
        if (!isAdded) {
            return
        }

        if (event.action == "getui") {
            showMainDot()
        } else if (event.action == "new_comment_notify") {
            // The event data must be an Int, or the cast throws.
            val size = event.data as Int
            for (i in 0 until tabAdapter.tabinfos.size) {
                if (tabAdapter.tabinfos[i].pageId == 1003) {
                    // A count of 3 shows the dot with number 3; a count of 0 hides it.
                    tabAdapter.tabinfos[i].showRedDot = size > 0
                    tabAdapter.tabinfos[i].number = size
                    // The payload allows a partial rebind of just the dot.
                    tabAdapter.notifyItemChanged(i, "refresh_dot_num")
                    return
                }
            }
        } else if(event.action == "index_show_discovery"){
            for (i in 0 until tabAdapter.tabinfos.size) {
                if(tabAdapter.tabinfos[i].pageId == 1003){
                    tabAdapter.setSelectedPosition(i)
                    return
                }
            }
        }
    }

    private fun showMainDot() {
        if (!isAdded) {
            return
        }
        for (i in 0 until tabAdapter.tabinfos.size) {
            if (tabAdapter.tabinfos[i].pageId == 1004) {
                // The mine tab's dot mirrors PushServiceHelper.hasNewMsg and its number is reset
                // to 0.
                tabAdapter.tabinfos[i].showRedDot = PushServiceHelper.hasNewMsg
                tabAdapter.tabinfos[i].number = 0
                tabAdapter.notifyItemChanged(i)
                break
            }
        }
    }

    class PagerFragmentAdapter(fm: FragmentManager, private val fragments: List<Lazy<BaseFragment?>>) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment {
            // When the lazy yields null, a new fallback fragment is routed each time getItem is
            // called.
            return fragments[position].value ?: ARouterUtil.navigation("/scaffold/update") as Fragment
        }

        override fun getCount(): Int {
            return fragments.size
        }

        /**
         * Reporting every page as gone forces the pager to rebuild them after the tab list
         * changes.
         */
        override fun getItemPosition(`object`: Any): Int {
            return POSITION_NONE
        }

        /**
         * FragmentPagerAdapter tags stored fragments by this id, so a page-specific fragmentId
         * keeps a page matched to its fragment when tab order changes; reading value forces
         * creation of the lazy page.
         */
        override fun getItemId(position: Int): Long {
            return fragments[position].value?.fragmentId ?: super.getItemId(position)
        }

    }
}
