/*
 * ARouter provider contract the host app implements to give this module its feature config, menu
 * view helper and SDK keys.
 */
package cn.welverex.lzm.connector

import cn.welverex.lzm.connector.feat.FeatureConfigService
import cn.welverex.lzm.connector.menu.adapter.viewholder.IndexMenuBaseViewHelper

import com.alibaba.android.arouter.facade.template.IProvider

public interface HostHelper : IProvider {
    public fun featureConfigService(): FeatureConfigService
    public val buglyId: String
    public val umengKey: String

    //底部menu base view hold 辅助
    public fun indexMenuBaseViewHelper(): IndexMenuBaseViewHelper

    //用户中心地址
    public fun userCenterRouterPath(): String {
        // Default user center route, used unless the host overrides it.
        return "/user/mine_ces"
    }
}
