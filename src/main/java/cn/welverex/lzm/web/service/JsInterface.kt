/*
 * Every JavascriptInterface method runs on the WebView's bridge thread, not the main thread, and
 * calls the listener from there. openApp, refreshToken and setTitleBar do work of their own first;
 * the other methods pass the callback name straight on.
 */
package cn.welverex.lzm.web.service

import android.content.Context
import android.webkit.JavascriptInterface

import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.web.bean.WebTitleBean

import com.google.gson.Gson

/**
 * The page's "welverex" bridge: each call is handed on to the [JsListener], with the name of the
 * page's callback function where the page wants an answer.
 */
class JsInterface(private val context: Context, private val listener: JsListener) {
    private val gson by lazy { Gson() }

    @JavascriptInterface
    fun requestProjectName(callbackFunctionName: String) {
        listener.onRequestProjectName(callbackFunctionName)
    }

    /** Opens the installed app with [packageName]; the page hears YES or NO. */
    @JavascriptInterface
    fun openApp(packageName: String, callbackFunctionName: String) {
        // Null when no launchable app has this package.
        val intent = context.packageManager.getLaunchIntentForPackage(packageName)
        if (intent != null) {
            context.startActivity(intent)
        }
        // Reported after the launch attempt, and true exactly when an intent was found.
        listener.onOpenAppResult(callbackFunctionName, intent != null)
    }

    /** Runs on the bridge's own thread, so the token can be refreshed over the network here. */
    @JavascriptInterface
    fun refreshToken(refreshCallback: String?) {
        val (code, token, _) = ITokenProviderHelper.refreshToken()
        // Success needs code 0 or 200 and a non-empty token. Code 200 with an empty token reports
        // false and still passes the empty token on.
        listener.onRefreshToken((code == 0 || code == 200) && token.isNotEmpty(), refreshCallback, token)
    }

    @JavascriptInterface
    fun requestScanQrCode(callback: String) {
        listener.onRequestScanQrCode(callback)
    }

    @JavascriptInterface
    fun setTitleBar(json: String) {
        // Malformed JSON gives a null bean, and the listener is still called with it.
        val bean = try {
            gson.fromJson(json, WebTitleBean::class.java)
        } catch (e: Exception) {
            null
        }
        listener.setTitleBar(bean)
    }
}
