package cn.welverex.lzm.common.route

/**
 * Service and lab routes split across two groups, "connector" and "common_service". Changing a
 * prefix moves the route to another group, and lookups through the old path stop resolving.
 * Constants are compile-time strings, so callers hold inlined copies and must be rebuilt after an
 * edit.
 */
object ConnectorPath {
    /**
     * 用户中心，Token 信息提供
     */
    const val TOKEN_SERVICE = "/user/token_service"
    /**
     * 扫码入驻的场景中，往这个service放置一个自定义的二维码class，
     * 从而可以使 调用的 二维码页面 使用指定的二维码，设置为空时应用之前的默认的实现
     */
    const val LAB_SCAN_QR = "/connector/scan_qr"

    /**
     * 实验性功能，放置到了 XLab 整个 module 里面，
     * 避免其他业务module为了测试去编写性能很差的多种界面test
     */
    const val LAB_PAGE = "/connector/xlab"

    /**
     * 支持自定义 服务器地址 输入，只要配置了 变量， 即可设置修改 服务器地址
     * [IAddressServer] 确认当前使用的是配置的服务器地址
     */
    const val LAB_SERVER_ADDRESS = "/connector/server_address"

    /**
     * 用于跳转 其他页面（非 ARouter 页面的传参测试） 的测试
     */
    const val JUMP_TEST = "/connector/jumpTest"

    /**
     * 获取地址
     */
    const val ADDRESS_SERVER = "/common_service/address_service"

    /**
     * 应用版本服务
     */
    const val APP_VERSION_SERVICE = "/common_service/app_version_service"

    /*获取开机动画图片和跳转页面*/
    const val START_UP_CONFIG_IMPL = "/common_service/start_up_config_impl"

    /** 引导页图片及跳转信息 */
    const val GUIDE_HELPER_IMPL = "/common_service/guide_helper_impl"

    /**
     * 本地地址
     */
    const val ADDRESS_HELPER_IMPL = "/common_service/address_helper_impl"

    /**
     * 个推透传消息处理工具
     */
    const val GE_TUI_HELPER_IMPL = "/common_service/ge_tui_helper_impl"

    /**
     * 分享测试的入口
     */
    const val SHARE_TEST = "/connector/shareTest"

    /**
     * 友盟统计生命周期集成
     */
    const val UMENG_BASE_AGENT = "/connector/umeng_agent"

    /**
     * 通知栏(推送)测试
     */
    const val NOTIFICATION_TEST = "/connector/notificationTest"

    /**
     * 读取服务器配置的 登录方式 的实际实现类
     */
    const val LOGIN_CONFIG_IMPL = "/common_service/login_config_impl"

    /**
     * 三方功能的配置获取
     */
    const val FEATURE_CONFIG_SERVER = "/common_service/feature_config"
}
