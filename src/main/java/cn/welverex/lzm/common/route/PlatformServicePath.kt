package cn.welverex.lzm.common.route

/**
 * Platform service routes under the short group "pservice". The group is an abbreviation and not
 * the package name, so new entries must reuse "pservice" to land in the same group.
 * PLATFORM_SERVICE_FRAGMENT returns a Fragment for the main tab and is not started as an activity.
 */
object PlatformServicePath {


    /**
     * 平台的新版全新的服务中心
     */
    const val PLATFORM_SERVICE_ENTR = "/pservice/PlatformServiceActivity"

    /**
     * 平台服务内容，包括预约服务，和页面显示
     */
    const val PLATFORM_SERVICE_CONTENT = "/pservice/ServiceContentActivity"

    /**
     * 主页面中的服务Tab, 提供同名的Fragment进行内容弹性显示的展示
     */
    const val PLATFORM_SERVICE_FRAGMENT = "/pservice/PlatformServiceFragment"

    /**
     * 平台的新版 Fragemnt for Tab 中的 新闻展示版
     */
    const val PLATFORM_SERVICE_NEWS_TAB = "/pservice/ServiceNewsTabActivity"

    /**
     * 平台的新版 新闻 内容界面
     */
    const val PLATFORM_SERVICE_NEWS = "/pservice/ServiceNewsActivity"

    /**
     * 增值服务 Tab
     */
    const val PERIPHERAL_SERVICE_TAB = "/pservice/PeripheralServiceTabActivity"


    /**
     * 增值服务 内容 详情
     */
    const val PERIPHERAL_SERVICE_DETAIL = "/pservice/PeripheralServiceDetailActivity"
}
