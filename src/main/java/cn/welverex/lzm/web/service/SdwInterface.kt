/*
 * Bridges a web page's JavaScript call to native sharing: share parses the page's JSON into
 * SdwShareBean, then either opens the share dialog or hands the bean to the listener.
 */
package cn.welverex.lzm.web.service

import android.content.Context
import android.webkit.JavascriptInterface

import cn.welverex.lzm.web.bean.SdwShareBean
import cn.welverex.lzm.web.bean.showShareDialog

import com.google.gson.Gson

class SdwInterface(private val context: Context, private val listener: SdwListener) {
    private val gson by lazy { Gson() }

    @JavascriptInterface
    fun share(json: String) {
        // Malformed JSON yields null, so that call does nothing.
        val bean = try {
            gson.fromJson(json, SdwShareBean::class.java)
        } catch (e: Exception) {
            null
        }
        bean?.apply {
            if (shareflag) {
                showShareDialog(context) {
                    listener.sdwShare(true)
                }
            } else {
                listener.setSdwShareBean(this)
            }
        }
    }
}
