/*
 * Answers the host queries of the library modules and is registered with ARouter under the menu
 * view-holder factory path. The bugly and umeng keys are read from string resources on every
 * access, so init must have stored the context before either is used. The feature config is looked
 * up through ARouter on each call.
 */
package cn.welverex.sbp.config

import android.content.Context
import cn.welverex.lzm.common.route.HostPath
import cn.welverex.lzm.common.route.ScaffoldPath
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.connector.HostHelper
import cn.welverex.lzm.connector.feat.FeatureConfigService
import cn.welverex.lzm.connector.menu.adapter.viewholder.IndexMenuBaseViewHelper
import cn.welverex.lzm.connector.menu.impl.DefaultIndexMenuViewHelper
import cn.welverex.sbp.R
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * What the app, as host of the library modules, hands them: the feature config, its SDK keys and
 * the home menu views.
 */
@Route(path = HostPath.INDEX_MENU_VIEW_HOLDER_FACTORY)
class SbpHostHelper : HostHelper {

    private lateinit var context: Context

    override fun init(context: Context) {
        this.context = context
    }

    override fun featureConfigService(): FeatureConfigService =
        ARouterUtil.navigation(ScaffoldPath.FEATURE_CONFIG_SERVICE_DEFAULT_IMPL) as FeatureConfigService

    /**
     * Read from resources on each access, not cached, and needs init to have run first.
     */
    override val buglyId: String get() = context.getString(R.string.bugly_app_id)

    override val umengKey: String get() = context.getString(R.string.umeng_share_app_key)

    /**
     * A new helper is returned on every call.
     */
    override fun indexMenuBaseViewHelper(): IndexMenuBaseViewHelper = DefaultIndexMenuViewHelper()
}
