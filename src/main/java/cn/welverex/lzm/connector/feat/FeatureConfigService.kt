/*
 * Defines a routable provider for feature switches and home-page UI setup. Every method except
 * getView and destroy by default passes its arguments unchanged to defaultImpl, the lazily routed
 * default implementation. An implementing class can override any method and leave the rest to fall
 * back to that default. getView and destroy instead use the views map, which by default is a new
 * empty map on each read, so caching lasts only if views is overridden with a stored map.
 */
package cn.welverex.lzm.connector.feat

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.lifecycle.LifecycleOwner
import cn.welverex.lzm.common.adapter.BannerViewHolder
import cn.welverex.lzm.common.data.bean.BannerInfoEntity
import cn.welverex.lzm.common.data.entity.JumpEntity
import cn.welverex.lzm.common.listener.AppBarStateChangeListener
import cn.welverex.lzm.connector.event.BaseEvent
import cn.welverex.lzm.connector.menu.service.IndexVm
import cn.welverex.lzm.connector.weather.WeatherVm
import com.alibaba.android.arouter.facade.template.IProvider
import com.google.android.material.appbar.AppBarLayout
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter
import java.lang.ref.WeakReference

/**
 * 特性管理服务接口
 */
interface FeatureConfigService : IProvider {

    /**
     * Passes all four arguments to defaultImpl; every default method below follows this pattern,
     * so its result is whatever that implementation returns.
     */
    fun resetTopBgColor(context: Context, rootView: View, dataList: List<BannerInfoEntity>, defaultColor: Int) {
        defaultImpl.resetTopBgColor(context, rootView, dataList, defaultColor)
    }

    fun changeIndexFragmentStatusMode(activity: Activity, appBarStatus: AppBarStateChangeListener.State) {
        defaultImpl.changeIndexFragmentStatusMode(activity, appBarStatus)
    }

    fun isYlh(): Boolean {
        return defaultImpl.isYlh()
    }


    fun hasGoodsRentAndGoodsRelease(): Boolean = defaultImpl.hasGoodsRentAndGoodsRelease()


    fun hasApplyParkingCardOnline(): Boolean = defaultImpl.hasApplyParkingCardOnline()


    fun showFeedBackRecord(): Boolean = defaultImpl.showFeedBackRecord()

    // View 缓存，默认每次返回新的 Map
    val views: MutableMap<Int, WeakReference<View>>
        get() = mutableMapOf()


    /**
     * Returns the cached view when its weak reference still holds one; otherwise it finds the view
     * under rootView and caches it. With the default views getter the write goes to a map that is
     * then dropped, so every call searches again. The cast to T is unchecked, so the caller's type
     * must match the real view.
     */
    fun <T : View> getView(rootView: View, viewId: Int) = (views[viewId]?.get() ?: run {
        rootView.findViewById<View>(viewId).also {
            views[viewId] = WeakReference(it)
        }
    }) as T

    /**
     * 是否支持动态修改消息入口
     */
    fun hasMessageEntranceIndex(): Boolean {
        return defaultImpl.hasMessageEntranceIndex()
    }

    /**
     * 设置首页标题
     */
    fun setIndexTitle(rootView: View) {
        defaultImpl.setIndexTitle(rootView)
    }

    /**
     * 绑定 Banner
     */
    fun initIndexBanner(context: Context, banner: Banner<*, *>, bannerDatas: ArrayList<BannerInfoEntity>): BannerAdapter<BannerInfoEntity, BannerViewHolder> {
        return defaultImpl.initIndexBanner(context, banner, bannerDatas)
    }

    fun topBgColorSwitchListener(context: Context, ablIndex: AppBarLayout, banner: Banner<*, *>, rootView: View, dataList: List<BannerInfoEntity>) {
        defaultImpl.topBgColorSwitchListener(context, ablIndex, banner, rootView, dataList)
    }

    fun initIndexWeather(context: Context, rootView: View, weatherVm: WeatherVm, owner: LifecycleOwner) {
        defaultImpl.initIndexWeather(context, rootView, weatherVm, owner)
    }

    fun dynamicTabbar(): Boolean {
        return defaultImpl.dynamicTabbar()
    }

    fun mainTabbarAnimation(): Boolean {
        return defaultImpl.mainTabbarAnimation()
    }

    fun hasChooseBuild(): Boolean {
        return defaultImpl.hasChooseBuild()
    }

    /**
     * useNet and useCache are passed through untouched, and defaultImpl decides what they select.
     */
    fun initIndexNotice(context: Context, rootView: View, indexVm: IndexVm, owner: LifecycleOwner, useNet: Boolean, useCache: Boolean) {
        defaultImpl.initIndexNotice(context, rootView, indexVm, owner, useNet, useCache)
    }

    /**
     * The event is forwarded whatever its kind, with no filtering here.
     */
    fun receiveEventBus(event: BaseEvent<Any>) {
        defaultImpl.receiveEventBus(event)
    }

    fun showParkingHandleTip(): Boolean {
        return defaultImpl.showParkingHandleTip()
    }

    fun checkHasMorePushMessage(context: Context) {
        defaultImpl.checkHasMorePushMessage(context)
    }

    fun initIndexDotMessage(context: Context, rootView: View) {
        defaultImpl.initIndexDotMessage(context, rootView)
    }

    fun checkIndexMessage(context: Context, rootView: View) {
        defaultImpl.checkIndexMessage(context, rootView)
    }

    fun useOldGuestInvitation(): Boolean {
        return defaultImpl.useOldGuestInvitation()
    }

    fun routerJump(context: Context, jumpCode: Int, jumpEntity: JumpEntity) {
        defaultImpl.routerJump(context, jumpCode, jumpEntity)
    }

    fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        defaultImpl.onViewCreated(view, savedInstanceState)
    }

    /**
     * Only empties the views map. With the default getter this clears a fresh empty map, so it has
     * an effect only when views is overridden with a stored one.
     */
    fun destroy() {
        views.clear()
    }
}
