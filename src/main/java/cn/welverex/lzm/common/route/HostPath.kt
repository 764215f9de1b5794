/*
 * Holds one route path, for the default factory used by the home screen tabs.
 */
package cn.welverex.lzm.common.route

object HostPath {

    /**
     * 首页中的每个tab所使用的默认的factory
     */
    const val INDEX_MENU_VIEW_HOLDER_FACTORY = "/host/IndexMenuViewHolderFactory"
}
