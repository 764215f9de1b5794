/*
 * JsInterface calls these directly from its JavascriptInterface methods, so they run on the
 * WebView's bridge thread. An implementation that touches views has to move to the main thread.
 */
package cn.welverex.lzm.web.service

import cn.welverex.lzm.web.bean.WebTitleBean

/**
 * Callbacks from the page's "welverex" bridge ([JsInterface]) into the hosting screen.
 */
interface JsListener {
    fun onRequestProjectName(callbackFunctionName: String)
    fun onOpenAppResult(callbackFunctionName: String, result: Boolean)
    fun onRefreshToken(success: Boolean, refreshCallback: String?, currentToken: String?)
    fun onRequestScanQrCode(callback: String)
    fun setTitleBar(bean: WebTitleBean?)
}
