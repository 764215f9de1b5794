/*
 * Supplies the FeatureConfigService by looking up a HostHelper through ARouterUtil on every
 * invoke, then asking it for the service.
 */
package cn.welverex.lzm.web.fragment

import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.connector.HostHelper
import cn.welverex.lzm.connector.feat.FeatureConfigService

internal object FeatureConfigServiceFactory : Function0<FeatureConfigService> {

    override fun invoke(): FeatureConfigService {
        // A null or non-HostHelper lookup result makes checkNotNull throw IllegalStateException
        // with the message below.
        val host = checkNotNull(ARouterUtil.navigation<HostHelper>("/host/IndexMenuViewHolderFactory") as? HostHelper) {
            "没有找到" + HostHelper::class.java.simpleName + "的实现类"
        }
        return host.featureConfigService()
    }
}
