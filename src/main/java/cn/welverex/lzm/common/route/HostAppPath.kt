/*
 * Route paths under /common/ for a config service and WeChat payment.
 */
package cn.welverex.lzm.common.route

object HostAppPath {
    const val COMMON_APP_CONFIG_SERVICE = "/common/ConfigService"

    /**
     * 微信支付
     */
    const val COMMON_WX_PAY = "/common/WxPay"
}
