/*
 * Looks up the routed recipient service once and forwards clear to it, skipping the call when the
 * lookup yields nothing.
 */
package cn.welverex.lzm.connector.express.service

import cn.welverex.lzm.common.util.ARouterUtil

object ExpressRecipientHelper {
    private val impl: ExpressRecipientService? by lazy {
        ARouterUtil.navigation("/express/ExpressRecipientService") as? ExpressRecipientService?
    }

    fun clear() {
        impl?.clear()
    }

}
