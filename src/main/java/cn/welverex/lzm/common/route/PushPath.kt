/*
 * Route paths under /push/ for the push service, a test service and an Ali push service.
 */
package cn.welverex.lzm.common.route

object PushPath {
    /**
     * 推送服务
     */
    const val PUSH_SERVICE_IMPL = "/push/service"

    /**
     * 用于推送通道测试打印的服务 入口
     */
    const val PUSH_TEST_SERVICE_IMPL = "/push/NotificationService"

    /**
     * 阿里的推送通道 服务
     */
    const val A_LI_PUSH_SERVICE_IMPL = "/push/AliPushServiceImpl"
}
