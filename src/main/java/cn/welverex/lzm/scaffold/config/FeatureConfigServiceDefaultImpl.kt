/*
 * Supplies the default home-screen behaviour, registered as an ARouter service under a scaffold
 * path. It tints the status bar from the app-bar state and builds the banner adapter, whose clicks
 * route and log an ad event. It fades the header as the app bar scrolls and blends the top
 * background colour between banner colours as pages scroll. It also fills the weather text and
 * handles jump codes. topBgColorSwitchListener finds its views in rootView and registers two
 * listeners whose closures share local state, and resetTopBgColor later resets the same gradient
 * view. Most remaining overrides return fixed flags or have empty bodies.
 */
package cn.welverex.lzm.scaffold.config

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import cn.welverex.lzm.common.adapter.BannerViewHolder
import cn.welverex.lzm.common.adapter.CommonBannerAdapter
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.BannerInfoEntity
import cn.welverex.lzm.common.data.entity.JumpEntity
import cn.welverex.lzm.common.listener.AppBarStateChangeListener
import cn.welverex.lzm.common.listener.AppBarStateChangeListener.State
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.connector.event.BaseEvent
import cn.welverex.lzm.connector.feat.FeatureConfigService
import cn.welverex.lzm.connector.menu.service.IndexVm
import cn.welverex.lzm.connector.menu.widget.MenuRecyclerView
import cn.welverex.lzm.connector.route.RouterJumpUtil
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.connector.weather.WeatherVm
import cn.welverex.lzm.scaffold.R
import cn.welverex.lzm.common.route.ScaffoldPath
import com.alibaba.android.arouter.facade.annotation.Route
import cn.welverex.lzm.scaffold.ui.widget.IndexTitleView
import cn.welverex.lzm.scaffold.ui.widget.IndexTopGradientView

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavigationCallback
import com.google.android.material.appbar.AppBarLayout
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.indicator.RectangleIndicator
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.listener.OnPageChangeListener

import kotlin.math.abs

/**
 * 每个项目特定功能，默认实现
 */
@Route(path = ScaffoldPath.FEATURE_CONFIG_SERVICE_DEFAULT_IMPL)
class FeatureConfigServiceDefaultImpl : FeatureConfigService {

    /**
     * 首页状态栏模式
     * @see AppBarLayout.OnOffsetChangedListener
     * @param activity 首页Activity
     * @param appBarStatus 首页滑动状态
     */
    override fun changeIndexFragmentStatusMode(activity: Activity, appBarStatus: AppBarStateChangeListener.State) {
        // Only COLLAPSED switches to light mode; EXPANDED and every other state, including IDLE
        // while mid-scroll, get dark mode.
        when (appBarStatus) {
            AppBarStateChangeListener.State.EXPANDED -> { //顶部
                QMUIStatusBarHelper.setStatusBarDarkMode(activity)
            }
            AppBarStateChangeListener.State.COLLAPSED -> { //底部
                QMUIStatusBarHelper.setStatusBarLightMode(activity)
            }
            else -> { //中间
                QMUIStatusBarHelper.setStatusBarDarkMode(activity)
            }
        }
    }

    /**
     * 初始化banner
     */
    override fun initIndexBanner(context: Context, banner: Banner<*, *>, bannerDatas: ArrayList<BannerInfoEntity>):
            BannerAdapter<BannerInfoEntity, BannerViewHolder> {
        // 8：首页banner类型
        val adapter = CommonBannerAdapter(bannerDatas, context, 8)
        // The item is read back through adapter.getData(position) rather than the data argument.
        // That item's id is the one logged under "app_index_slide_ad" after routing.
        adapter.setOnBannerListener(object : OnBannerListener<BannerInfoEntity> {
            override fun OnBannerClick(data: BannerInfoEntity, position: Int) {
                adapter.getData(position).let {
                    RouterJumpUtil.onBannerJump(context, it)
                    // banner点击量
                    EventCollectUtil.onAdEvent(context, "app_index_slide_ad", it.id)
                }
            }
        })
        // The banner arrives with star-projected type arguments, so this cast has no runtime check
        // of them; it only lets the typed adapter be set.
        @Suppress("UNCHECKED_CAST")
        (banner as Banner<BannerInfoEntity, BannerAdapter<BannerInfoEntity, BannerViewHolder>>).setAdapter(adapter)
        banner.setIndicator(RectangleIndicator(context))
        // Returned so the caller holds the same adapter instance that the click listener reads
        // items from.
        return adapter
    }


    /**
     * 滑动首页，添加：顶部背景/标题颜色渐变
     * @param ablIndex 控制顶部背景颜色的布局
     * @param banner 轮播图 ，bgColorView 背景颜色view， titleView 渐显标题头
     */
    override fun topBgColorSwitchListener(context: Context, ablIndex: AppBarLayout, banner: Banner<*, *>,
                                          rootView: View, dataList: List<BannerInfoEntity>) {
        //渐变顶部背景颜色
        val bgColorView = getView<IndexTopGradientView>(rootView, R.id.rlBg)
        //遮罩
        val flMask = getView<FrameLayout>(rootView, R.id.flMask)
        //渐显标题头
        val titleView = getView<IndexTitleView>(rootView, R.id.viewTitle)

        // Its background is translucent while fully expanded and bg_home_rcv otherwise, switched
        // by the offset listener below.
        val rvIndex = getView<MenuRecyclerView>(rootView, R.id.rvIndex)

        //判断位移与手指方向是否一致
        var fingerRight = false
        // Both vars are captured by the page-change listener and persist across its callbacks.
        // lastOffsetPixels == 0 marks the first callback of a drag, and it is reset when scrolling
        // stops.
        var lastOffsetPixels = 0

        /*** 顶部高度计算，修改遮罩/标题颜色透明度 */
        val offsetFromLeft = 0.8f
        /** 快速切换 */
        val quickChange: (Float) -> Float = { f: Float ->
            if (f < offsetFromLeft) 0f
            else ((f - offsetFromLeft) * 5f).let { if (it >= 1f) 1f else it }
        }
        /** 遮罩渐变0.8以后加速显示 */
        val changeMask: (Float) -> Unit = { f ->
            flMask.alpha = (flMask.alpha / 255) + quickChange(f)
        }
        /** 渐显标题头0.8以后加速显示 */
        val scaleTitle: (Float) -> Unit = {
            titleView.changeColor(quickChange(it))
        }

        //监听顶部高度变化，修改渐显背景/标题头颜色
        ablIndex.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {

            // Remembers the last classified state so the one-time work for EXPANDED and COLLAPSED
            // runs only when entering that state, not on every offset callback.
            private var mCurrentState = State.IDLE

            // Title and mask use quickChange, which gives 0 below a fraction of 0.8, then (f -
            // 0.8) * 5 capped at 1. For example, f = 0.9 gives 0.5, and f = 1 gives 1.
            override fun onOffsetChanged(appBarLayout: AppBarLayout, i: Int) {
                // The offset i is 0 when fully expanded and grows in magnitude as the bar
                // collapses, which is why the checks below use abs(i).
                mCurrentState = when {
                    i == 0 -> {
                        if (mCurrentState != State.EXPANDED) {//展开状态
                            rvIndex.setBackgroundResource(R.color.translucent)
                            scaleTitle(0f)
                            changeMask(0f)
                        }
                        State.EXPANDED
                    }
                    abs(i) >= appBarLayout.totalScrollRange -> {
                        if (mCurrentState != State.COLLAPSED) {//折叠状态
                            rvIndex.setBackgroundResource(R.drawable.bg_home_rcv)
                            scaleTitle(1f)
                            changeMask(1f)
                        }
                        State.COLLAPSED
                    }
                    else -> {
                        (abs(i).toFloat() / appBarLayout.totalScrollRange).let { f ->
                            scaleTitle(f)
                            // The fraction is recomputed on every middle callback. For example, i
                            // = -150 with a range of 200 gives 0.75, which is under 0.8, so the
                            // title and mask both get 0.
                            changeMask(f)
                        }
                        // The background is set only when arriving from EXPANDED or COLLAPSED. The
                        // initial IDLE state skips it on the very first middle callback.
                        if (mCurrentState != State.IDLE) {
                            rvIndex.setBackgroundResource(R.drawable.bg_home_rcv)
                        }
                        State.IDLE
                    }
                }
            }

        })

        //监听Banner切换，修改顶部背景渐变颜色在banner切换时的渐变
        banner.addOnPageChangeListener(object: OnPageChangeListener {

            // A value of 0 means the pager has stopped. Clearing lastOffsetPixels makes the next
            // drag decide its direction afresh.
            override fun onPageScrollStateChanged(state: Int) {
                // 0：滚动停止
                if (state == 0) {
                    lastOffsetPixels = 0
                    bgColorView.resetOffset()
                }
            }

            override fun onPageSelected(position: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Without this guard, the wrap-around below would index an empty list.
                if (dataList.isEmpty()) return
                // 左右移动性下一路：不一致的时候 finger：↖  banner：↗

                if (lastOffsetPixels == 0) {
                    // Direction is fixed only on a drag's first callback. An offset already above
                    // 0.5 means position is the page on the left and the scroll heads toward it.
                    fingerRight = positionOffset > 0.5f
                }

                var offset = positionOffset
                // When moving toward the left page, offset is inverted so progress still runs 0 to
                // 1 toward the target. For example, position 2 with offset 0.9 gives target 2 and
                // progress 0.1. Otherwise the target is position + 1.
                val index = if (fingerRight) {
                    offset = 1 - offset
                    position
                } else {
                    position + 1
                }
                lastOffsetPixels = positionOffsetPixels

                // Wraps the target into the list. With 4 items, scrolling forward from position 3
                // gives index 4, which maps to 0. A negative index maps to the last item.
                val index2 = when {
                    index >= dataList.size -> 0
                    index < 0 -> dataList.size - 1
                    else -> index
                }

                // 上一个颜色，目标颜色延迟一个位置处理
                val color = dataList[index2].bgColor
                // Passes the target page's colour, the progress toward it and the raw pager
                // position to the gradient view.
                bgColorView.changeColorOffset(color, offset, position)
            }
        })

    }

    /**
     * 重置首页背景渐变状态
     */
    override fun resetTopBgColor(context: Context, rootView: View, dataList: List<BannerInfoEntity>, defaultColor: Int) {
        // An empty list falls back to defaultColor at full offset. Otherwise the first banner's
        // colour is applied and the offset is reset, as it is when a scroll stops.
        getView<IndexTopGradientView>(rootView, R.id.rlBg).apply {
            if (dataList.isEmpty())
                changeColorOffset(defaultColor, 1f)
            else {
                changeColorOffset(dataList[0].bgColor, 1f)
                resetOffset()
            }
        }
    }



    /**
     * 首页右上角的天气设置
     */
    override fun initIndexWeather(context: Context, rootView: View, weatherVm: WeatherVm, owner: LifecycleOwner) {
        val titleView = getView<IndexTitleView>(rootView, R.id.viewTitle)
        // Observation is tied to owner's lifecycle. Any state other than Success or Failure leaves
        // the title text unchanged.
        weatherVm.loadWeather().observe(owner, Observer {
            when(it.state) {
                ResourceState.Success -> {//更新数据
                    it.data?.let { data ->
                        val hasTemp = !data.temperature.isNullOrEmpty()
                        val hasWeather = !data.weatherName.isNullOrEmpty()
                        // For example, temperature "26" and weather "Sunny" give "26° | Sunny".
                        // Weather alone gives "Sunny", and two empty values give "". Null data
                        // also clears the text.
                        titleView.setWeather(
                                // 温度 °
                                (if (hasTemp) data.temperature + "\u00b0" else "") +
                                        // 分隔
                                        (if (hasTemp && hasWeather) " | " else "") +
                                        // 天气
                                        (if (hasWeather) data.weatherName else "")
                        )
                    } ?: titleView.setWeather("")
                }
                // On failure, the weather text is cleared instead of keeping an older value.
                ResourceState.Failure -> { // 隐藏数据
                    titleView.setWeather("")
                }
            }
        })
    }

    override fun routerJump(context: Context, jumpCode: Int, jumpEntity: JumpEntity) {
          // Only codes 1501, 1502 and 1503 act, navigating to the property service page with a
          // callback that ignores every outcome. Any other code does nothing.
          when(jumpCode) {
              1501, 1502, 1503 -> { //服务
                  ARouterUtil.navigation(context, "/property/PropertyServiceActivity",  object : NavigationCallback {
                      override fun onFound(postcard: Postcard?) { }

                      override fun onLost(postcard: Postcard?) {}

                      override fun onArrival(postcard: Postcard?) {}

                      override fun onInterrupt(postcard: Postcard?) {}
                  })
              }
          }
    }

    /**
     * 首页“消息”图标显示与‘消息’菜单
     */
    override fun hasMessageEntranceIndex(): Boolean = false

    /**
     * 检查是否有消息图标
     */
    override fun checkIndexMessage(context: Context, rootView: View) {}
    
    override fun setIndexTitle(rootView: View) {
    }

    /**
     * 初始化消息公告，轮播公告，消息
     */
    override fun initIndexNotice(context: Context, rootView: View, indexVm: IndexVm, owner: LifecycleOwner, useNet: Boolean, useCache: Boolean) {

    }

    /** 首页跳转的：报事报修/意见反馈，效果不一样 */
    override fun showFeedBackRecord(): Boolean = true

    /** 是否使用旧版访客邀请 */
    override fun useOldGuestInvitation(): Boolean {
        // Fixed to false, so this default never selects the old guest invitation flow.
        return false
    }

    /**
     * 底部bar动态设置
     */
    override fun dynamicTabbar(): Boolean = true

    /**
     * 检查是否有更多推送消息
     */
    override fun checkHasMorePushMessage(context: Context) {
    }

    /**
     * 初始化消息点tips
     */
    override fun initIndexDotMessage(context: Context, rootView: View) {
    }

    /**
     * 送东西是否有历史订单和发布
     */
    override fun hasGoodsRentAndGoodsRelease(): Boolean = true

    /**
     * This default turns off the main tab bar animation. The lifecycle hooks below are left empty.
     */
    override fun mainTabbarAnimation(): Boolean = false

    override fun init(context: Context) {
    }

    /**
     * 接收EventBus消息
     */
    override fun receiveEventBus(event: BaseEvent<Any>) {
    }

    /** 是否是Ylh项目 */
    override fun isYlh(): Boolean = false

    /** 是否选过楼栋 */
    override fun hasChooseBuild(): Boolean = false

    /** 是否支持在线办理停车月卡 */
    override fun hasApplyParkingCardOnline(): Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    }

}
