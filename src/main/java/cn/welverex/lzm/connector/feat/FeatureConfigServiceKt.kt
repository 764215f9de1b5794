/*
 * Lazily routes once to the default feature implementation; a null or mismatched routing result
 * throws on first access.
 */
@file:JvmName("FeatureConfigServiceKt")

package cn.welverex.lzm.connector.feat

import cn.welverex.lzm.common.util.ARouterUtil

internal val defaultImpl by lazy {
    ARouterUtil.navigation("/scaffold/FeatureConfigServiceDefaultImpl") as FeatureConfigService
}
