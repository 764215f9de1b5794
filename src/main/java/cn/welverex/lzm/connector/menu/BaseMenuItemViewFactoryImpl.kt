/*
 * Builds the views for one menu group by picking a sub-factory by the group's groupModule string
 * and delegating to it. The map is keyed by module name, and some keys use the numbered variants
 * (RecommendViewFactory2 and others). Any module not in the map goes to the standard factory, as
 * does one whose factory returns null. The class is open, so subclasses may override its methods.
 */
package cn.welverex.lzm.connector.menu

import android.content.Context

import androidx.lifecycle.LifecycleOwner

import cn.welverex.lzm.connector.menu.base.B2bServiceViewFactory
import cn.welverex.lzm.connector.menu.base.B2bServiceViewFactory2
import cn.welverex.lzm.connector.menu.base.BannerViewFactory
import cn.welverex.lzm.connector.menu.base.DiscoveryViewFactory
import cn.welverex.lzm.connector.menu.base.EnterpriseViewFactory
import cn.welverex.lzm.connector.menu.base.NewsViewFactory
import cn.welverex.lzm.connector.menu.base.NewsViewFactory2
import cn.welverex.lzm.connector.menu.base.NoticeViewFactory
import cn.welverex.lzm.connector.menu.base.NoticeViewFactory2
import cn.welverex.lzm.connector.menu.base.RecommendViewFactory
import cn.welverex.lzm.connector.menu.base.RecommendViewFactory2
import cn.welverex.lzm.connector.menu.base.StandardMenuItemViewFactory
import cn.welverex.lzm.connector.menu.base.UnionViewFactory
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.menu.service.IndexVm

/**
 * 基础Menu组件工厂实现
 */
open class BaseMenuItemViewFactoryImpl : MenuItemViewFactory {
    /**
     * Only reached through the fallback in createItemViews, so it is built on the first group that
     * no mapped factory handles.
     */
    private val standardViewFactory by lazy { StandardMenuItemViewFactory() }
    private val recommendViewFactory by lazy { RecommendViewFactory() }
    private val noticeViewFactory by lazy { NoticeViewFactory() }
    private val newsViewFactory by lazy { NewsViewFactory() }
    private val discoveryViewFactory by lazy { DiscoveryViewFactory() }
    /**
     * ActivityGroup gets its own DiscoveryViewFactory instance, separate from the one used for
     * DiscoveryGroup.
     */
    private val activityViewFactory by lazy { DiscoveryViewFactory() }
    private val b2bServiceViewFactory by lazy { B2bServiceViewFactory() }
    private val bannerViewFactory by lazy { BannerViewFactory() }
    private val enterpriseViewFactory by lazy { EnterpriseViewFactory() }
    private val unionViewFactory by lazy { UnionViewFactory() }


    private val recommendViewFactory2 by lazy { RecommendViewFactory2() }
    private val noticeViewFactory2 by lazy { NoticeViewFactory2() }
    private val b2bServiceViewFactory2 by lazy { B2bServiceViewFactory2() }
    private val newsViewFactory2 by lazy { NewsViewFactory2() }

    /**
     * Building this map reads each mapped lazy property, so those factories are created with the
     * object rather than on first use. Keys must match groupModule exactly and are case-sensitive.
     */
    private val factoryMap: Map<String, MenuItemViewFactory> = mapOf(
        "RecommendGroup" to recommendViewFactory2,
        "NoticeGroup" to noticeViewFactory2,
        "NewsGroup" to newsViewFactory2,
        "DiscoveryGroup" to discoveryViewFactory,
        "ActivityGroup" to activityViewFactory,
        "B2BServiceGroup" to b2bServiceViewFactory2,
        "BannerGroup" to bannerViewFactory,
        "EnterpriseGroup" to enterpriseViewFactory,
        "UnionGroup" to unionViewFactory
    )


    /**
     * Delegates to the interface's default style choice for every group.
     */
    override fun getItemStyle(menuGroup: MenuGroup): Int {
        return super.getItemStyle(menuGroup)
    }

    override suspend fun createItemViews(
        context: Context,
        indexVm: IndexVm,
        owner: LifecycleOwner,
        menuGroup: MenuGroup
    ): MenuItemCreateResult {
        // A module with a factory of its own is built by it; any other falls through to the
        // standard factory.
        factoryMap[menuGroup.groupModule]?.createItemViews(context, indexVm, owner, menuGroup)?.run {
            // Returning only a non-null result means a mapped factory can return null to hand the
            // group to the standard factory.
            return this
        }
        //else
        return standardViewFactory.createItemViews(context, indexVm, owner, menuGroup)
    }

    /**
     * Has no effect here; subclasses may override it.
     */
    override fun refresh() {

    }
}
