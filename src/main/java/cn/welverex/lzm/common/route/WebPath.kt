package cn.welverex.lzm.common.route

/**
 * Web页面定义
 */
object WebPath {

    /**
     * Web页面
     */
    const val WEB_PAGE = "/web/WebViewActivity"

    /**
     * Web Fragment
     */
    const val WEB_FRAGMENT = "/web/WebViewFragment"

}
