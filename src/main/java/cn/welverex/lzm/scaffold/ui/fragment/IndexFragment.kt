/*
 * Home screen fragment that loads banner and menu data through IndexVm and hands most of the
 * screen's drawing to a FeatureConfigService looked up through the router. initView builds the
 * banner adapter, refresh layout and app bar listener, then calls resume to refresh status bar,
 * message, weather and push checks. loadData observes two LiveData streams and switches between
 * content and error pages. The bannerDatas list is shared by reference with the adapter and the
 * service, and appBarStatus is written by the app bar listener and read by changeStatusMode.
 */
package cn.welverex.lzm.scaffold.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cn.welverex.lzm.common.adapter.BannerViewHolder
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.BannerInfoEntity
import cn.welverex.lzm.common.listener.AppBarStateChangeListener
import cn.welverex.lzm.common.ui.fragment.LateInitFragment
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.widget.LzmRefreshHeader
import cn.welverex.lzm.connector.HostHelper
import cn.welverex.lzm.connector.event.BaseEvent
import cn.welverex.lzm.connector.feat.FeatureConfigService
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.menu.service.IndexVm
import cn.welverex.lzm.connector.menu.widget.MenuRecyclerView
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.connector.weather.WeatherVm
import cn.welverex.lzm.scaffold.R
import cn.welverex.lzm.scaffold.ui.MainActivity
import com.google.android.material.appbar.AppBarLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter
import kotlinx.android.synthetic.main.fragment_index.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 首页
 */
class IndexFragment : LateInitFragment() {

    companion object {
        /**
         * Marker searched for in a banner image URL; everything after it up to the end of the URL
         * is parsed as that banner's background color.
         */
        private const val BANNER_BG_COLOR_TAG = "lzmBgColor="
    }

    /**
     * Assigned in initView from initIndexBanner, so it is null before then and the safe call in
     * loadData skips the notify.
     */
    private var commonBannerAdapter: BannerAdapter<BannerInfoEntity, BannerViewHolder>? = null
    /**
     * Both view models are scoped to this fragment and created on first access.
     */
    private val indexVm by lazy { ViewModelProviders.of(this).get(IndexVm::class.java) }
    private val weatherVm by lazy { ViewModelProviders.of(this).get(WeatherVm::class.java) }

    /**
     * Resolved on first use, which is onViewCreated; throws IllegalStateException if the router
     * result is not a HostHelper.
     */
    private val featureConfigService: FeatureConfigService by lazy {
        (ARouterUtil.navigation("/host/IndexMenuViewHolderFactory") as? HostHelper?
                ?: throw IllegalStateException("没有找到${HostHelper::class.java.simpleName}的实现类")).featureConfigService()
    }

    /**
     * A single list instance, given to the adapter and the service in initView; it is cleared and
     * refilled in place so those holders always see the current banners.
     */
    private val bannerDatas = ArrayList<BannerInfoEntity>()
    /**
     * Needs a context, so it must not be read before the fragment is attached.
     */
    private val defaultTopBgColor: Int by lazy { ContextCompat.getColor(requireContext(), R.color.c1) }
    /**
     * Last app bar state reported by the offset listener, starting as IDLE until the first change.
     */
    private var appBarStatus: AppBarStateChangeListener.State = AppBarStateChangeListener.State.IDLE

    override fun getLayoutId(): Int = R.layout.fragment_index

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        featureConfigService.onViewCreated(view, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Only touch the menu list and banner when the content page is showing; onPause uses the
        // same guard.
        if (isShowContent()) {
            rvIndex.resume()
            bannerIndex.start()
        }
    }

    override fun onPause() {
        super.onPause()
        if (isShowContent()) {
            rvIndex.pause()
            bannerIndex.stop()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        featureConfigService.destroy()
    }

    override fun resume() {
        changeStatusMode()
        featureConfigService.checkIndexMessage(requireContext(), rootView as View)
        featureConfigService.initIndexWeather(requireContext(), rootView as View, weatherVm, this)
        featureConfigService.checkHasMorePushMessage(requireContext())
    }

    override fun loadData() {
        loadData(true, true)
    }

    /**
     * Flags go straight to the view model; the initial load asks for both network and cache, while
     * pull to refresh passes useCache false.
     */
    private fun loadData(useNet: Boolean, useCache: Boolean) {
        changeStatusMode()

        // 轮播图
        indexVm.getTopBanner(1, useNet, useCache).observe(this, Observer { resource ->
            when (resource.state) {
                ResourceState.Success -> {
                    showContent()

                    // 设置banner颜色
                    resource.data?.forEachIndexed { _, bannerEntity ->
                        val tagIndex = bannerEntity.imageUrl.indexOf(BANNER_BG_COLOR_TAG)
                        // Stays as the default color when the tag is missing or the text after it
                        // fails to parse.
                        var bgColor = defaultTopBgColor
                        if (tagIndex >= 0) {
                            try {
                                bgColor = Color.parseColor(bannerEntity.imageUrl
                                        .substring(tagIndex + BANNER_BG_COLOR_TAG.length, bannerEntity.imageUrl.length))
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        // Every banner gets a color written onto the entity before the list is
                        // refreshed.
                        bannerEntity.bgColor = bgColor
                    }

                    bannerDatas.clear()
                    bannerDatas.addAll(resource.data!!)
                    commonBannerAdapter?.notifyDataSetChanged()

                    // The service receives the refilled list together with the default color.
                    featureConfigService.resetTopBgColor(requireContext(), rootView as View, bannerDatas, defaultTopBgColor)
                    // With more than one banner, jump to position 1 without animation.
                    if (bannerDatas.size > 1) {
                        bannerIndex.setCurrentItem(1, false)
                    }
                }
                ResourceState.Failure -> {
                    // 请求出错，显示错误页
                    showError()
                }
            }
        })

        // 请求菜单列表数据
        indexVm.getIndexMenus(useNet, useCache).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    showContent()
                    // The refresh spinner is finished only on menu success; a failure shows the
                    // error page instead.
                    smart_refresh_layout.finishRefresh()

                    val menus = it.data!!
                    // The menu map's "list" entry is cast to menu groups; if it is absent,
                    // initData is skipped but the dot and notice setup still run.
                    val list = menus["list"] as List<MenuGroup>?
                    list?.let {
                        rvIndex.initData(indexVm, this, list)
                    }

                    featureConfigService.initIndexDotMessage(requireContext(), rootView as View)

                    featureConfigService.initIndexNotice(requireContext(), rootView as View, indexVm, this, useNet, useCache)
                }
                ResourceState.Failure -> {
                    // 请求出错，显示错误页
                    showError()
                }
            }
        })

        // Logs the time elapsed since MainActivity.startTime on every call, including each pull to
        // refresh.
        EventCollectUtil.onEventTime(context, "app_start_time", System.currentTimeMillis() - MainActivity.startTime)
    }

    override fun initView() {
        // 初始化顶部轮播图
        commonBannerAdapter = featureConfigService.initIndexBanner(requireContext(), bannerIndex, bannerDatas)
        featureConfigService.topBgColorSwitchListener(requireContext(), ablIndex, bannerIndex, rootView as View, bannerDatas)

        // 监听宿主生命周期，生命周期结束后停止轮播
        bannerIndex.addBannerLifecycleObserver(this)

        // 设置界面标题
        featureConfigService.setIndexTitle(rootView as View)

        // 设置 是否启用上拉加载功能
        smart_refresh_layout.setEnableLoadMore(false)
        // 设置自定义刷新头
        smart_refresh_layout.setRefreshHeader(LzmRefreshHeader(context!!))
        // 设置自定义底部加载
        smart_refresh_layout.setRefreshFooter(ClassicsFooter(context!!))
        // 设置 Header 高度
        smart_refresh_layout.setHeaderHeight(110F)
        // 下拉刷新时跳过缓存重新请求
        smart_refresh_layout.setOnRefreshListener {
            loadData(true, false)
        }

        // 监听AppBarLayout显示状态
        ablIndex.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout, state: State?) {
                // A null state is stored as IDLE before the status bar is updated.
                appBarStatus = state ?: State.IDLE
                changeStatusMode()
            }
        })

        // Runs the same status, message, weather and push checks as a resume once the views are
        // set up.
        resume()
    }

    /**
     * 接收EventBus消息处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BaseEvent<Any>) {
        // Re-checks index messages only for the "getui" action and only while the view still
        // exists; every event is then forwarded to the service.
        if ("getui" == event.action && !onDestroyView) {
            featureConfigService.checkIndexMessage(requireContext(), rootView as View)
        }
        featureConfigService.receiveEventBus(event)
    }

    private fun changeStatusMode() {
        // 手动设置状态栏前景色
        featureConfigService.changeIndexFragmentStatusMode(requireActivity(), appBarStatus)
    }

    override fun useEvent(): Boolean {
        return true
    }
}
