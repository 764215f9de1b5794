/*
 * Renders HTML fragments with a shared stylesheet and turns taps in the page into app actions. The
 * constructor configures the WebView, installs a client that intercepts navigation, and refreshes
 * the cached CSS file that loadHtml links into every fragment. After each page finishes, injected
 * script reports every image URL to the imageListener bridge and makes images clickable, so a tap
 * opens ImageBrowseActivity over the whole list. Link taps go through onUrlLoading: tel links
 * dial, welverex links go to WebJavaBridge, and everything else is handed to an external app.
 */
package cn.welverex.lzm.connector.webview

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import cn.welverex.lzm.common.net.loader.CacheableResourceLoader
import cn.welverex.lzm.common.net.loader.DefaultAssetLoader
import cn.welverex.lzm.common.ui.ImageBrowseActivity
import cn.welverex.lzm.common.util.AppUtils
import cn.welverex.lzm.common.util.TipManager

import com.orhanobut.logger.Logger

import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class HtmlWebView(private val mContext: Context, attrs: AttributeSet?) : WebView(mContext, attrs) {

    /**
     * Notified after each page load, once the image hooks have been injected.
     */
    interface OnHtmlLoadListener {
        fun onPageFinished()
    }

    companion object {
        private val TAG = HtmlWebView::class.java.simpleName
        /**
         * File name under filesDir where updateCss stores the downloaded stylesheet and where
         * loadHtml links to it.
         */
        const val CACHE_CSS_NAME = "lzm_style.css"
        private const val ZZ_SCHEME = "welverex"
        // 只用assets文件夹下的css文件
        const val CSS: String =
            "<link rel=\"stylesheet\" href=\"file:///android_asset/style.css\" type=\"text/css\" />" +
                    "<link rel=\"stylesheet\" href=\"file:///android_asset/information.css\" type=\"text/css\" />"
        private const val DEBUG_CSS_URL =
            "https://static.example/h5/richtext/debug/lzm_style.css"
        private const val RELEASE_CSS_URL =
            "https://static.example/h5/richtext/release/lzm_style.css"

    }

    private var mOnHtmlLoadListener: OnHtmlLoadListener? = null
    private val imgList: MutableList<String> = ArrayList()

    init {
        // Remote debugging is switched on only when module info exists and reports debug.
        if (AppUtils.getAppModuleInfo()?.run { debug } == true) {  // debug模式允许调试
            setWebContentsDebuggingEnabled(true)
        }
        // JavaScript image list
        imgList.clear()
        settings.javaScriptEnabled = true
        settings.setAppCacheEnabled(true)
        // 5 MB: 1024 * 1024 * 5 = 5,242,880 bytes.
        settings.setAppCacheMaxSize((1024 * 1024 * 5).toLong())
        settings.setAppCachePath(context.cacheDir.absolutePath)
        settings.databaseEnabled = true
        // 隐藏横向滚动条和纵向滚动条
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
        // js interface
        addJavascriptInterface(ImgPreviewJsInterface(mContext), "imageListener")
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // The hooks run after load so that all img elements already exist in the DOM.
                addImageListener(view)
                mOnHtmlLoadListener?.onPageFinished()
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Both overloads map the onUrlLoading code the same way; when no activity can
                // handle the external intent, the error is only logged and the WebView still does
                // not load the URL.
                return when (this@HtmlWebView.onUrlLoading(Uri.parse(url))) {
                    0 -> true
                    1 -> false
                    else -> {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        try {
                            mContext.startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            Log.w(TAG, "No activity to open $url", e)
                        }
                        true
                    }
                }
            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                Log.d(TAG, request.url.toString())
                return when (this@HtmlWebView.onUrlLoading(request.url)) {
                    0 -> true
                    1 -> false
                    else -> {
                        val intent = Intent(Intent.ACTION_VIEW, request.url)
                        try {
                            mContext.startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            Log.w(TAG, "No activity to open ${request.url}", e)
                        }
                        true
                    }
                }
            }
        }
        updateCss()
    }

    private fun onUrlLoading(uri: Uri): Int {
        // 0 -> 阻断跳转；1 -> 允许跳转；2 -> 外部浏览器打开
        val url = uri.toString()
        // A new navigation starts a new image set; saveImageUrl refills the list after the next
        // page finishes.
        imgList.clear()
        if (!TextUtils.isEmpty(url) && url.startsWith("tel")) {
            // For example, tel:123 becomes 123 before dialing.
            val phoneNumber = url.replace("tel:", "")
            TipManager.callPhone(context, phoneNumber)
            return 0
        }
        if (ZZ_SCHEME == uri.scheme) {
            try {
                val action = uri.schemeSpecificPart.substring(2)
                WebJavaBridge.handleAction(mContext, action)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return 0
        }
        return 2
    }

    fun setOnHtmlLoadListener(onHtmlLoadListener: OnHtmlLoadListener?) {
        mOnHtmlLoadListener = onHtmlLoadListener
    }

    /**
     * Its methods are called from page script, and saveImageUrl and clickImage both work on the
     * outer imgList.
     */
    private inner class ImgPreviewJsInterface(private val context: Context) {
        @JavascriptInterface
        fun saveImageUrl(imgUrl: String) {
            imgList.add(imgUrl)
            Log.d(TAG, imgUrl)
        }

        @JavascriptInterface
        fun ShowImageList(img: String?, imgS: String?) {}

        @JavascriptInterface
        fun clickImage(imgUrl: String?, href: String?) {
            Log.d(TAG, "clickImage = $imgUrl href = $href")
            // The script passes JavaScript undefined as the string undefined, so it is treated
            // like no value.
            if (imgUrl.isNullOrEmpty() || imgUrl == "undefined") return
            // An image inside a link with an href is left to the link navigation instead of the
            // image browser.
            if (!href.isNullOrEmpty() && href != "undefined") return
            var urlsb = StringBuilder()
            var index = 0
            // Joins the collected URLs with commas and keeps the last position equal to the tapped
            // URL; for a, b, c and a tap on b this gives a,b,c and index 1, and index stays 0 when
            // nothing matches.
            for (i in imgList.indices) {
                val urlTemp = imgList[i]
                if (i == 0) {
                    urlsb = StringBuilder(urlTemp)
                } else {
                    urlsb.append(",")
                    urlsb.append(urlTemp)
                }
                if (urlTemp == imgUrl) index = i
            }
            ImageBrowseActivity.launch(context as Activity, urlsb.toString(), index)
        }
    }

    /**
     * Runs as a javascript: URL in the loaded page: every img reports its src through
     * saveImageUrl, and its onclick passes its src and its parent's href to clickImage.
     */
    private fun addImageListener(webView: WebView) {
        // 遍历所有的图片并添加onclick函数，函数的功能是在图片点击的时候调用本地java接口并传递url过去
        var urlTemp = "javascript:(function(){var obj = document.getElementsByTagName(\"img\"); "
        urlTemp += "for(var i = 0; i < obj.length; i++) {"
        urlTemp += "window.imageListener.saveImageUrl(obj[i].src); "
        urlTemp += " obj[i].onclick = function() { window.imageListener.clickImage(this.src, this.parentNode.href); "//this.src是图片的url,this.parentNode.href是图片的 跳转链接
        urlTemp += " }}"
        urlTemp += "})()"
        webView.loadUrl(urlTemp)
    }

    fun loadHtml(data: String?) {
        imgList.clear()
        // Null or empty data leaves the current content in place, but the image list has already
        // been cleared.
        if(data.isNullOrEmpty()) return
        // Points at the stylesheet file written by updateCss; until that write completes, the link
        // may refer to a file that does not exist yet.
        val cssFile = "<link rel=\"stylesheet\" href=\"file://${
            File(
                context.filesDir,
                CACHE_CSS_NAME
            ).absolutePath
        }\" type=\"text/css\" />\n"
        loadDataWithBaseURL(null, cssFile + data, "text/html", "UTF-8", null)
    }

    private fun updateCss() {
        // Only an explicit debug false selects the release URL; missing module info falls back to
        // the debug URL.
        val cssUrl =
            if (AppUtils.getAppModuleInfo()
                    ?.debug == false
            ) RELEASE_CSS_URL else DEBUG_CSS_URL
        CacheableResourceLoader.load(
            context,
            cssUrl,
            DefaultAssetLoader("lzm_style.css"),
            loadListener = { cssBytes, hasNew ->
                if (null == cssBytes) {
                    Logger.e("加载css样式出错！！！")
                    return@load
                }
                val cssFile = File(context.filesDir, CACHE_CSS_NAME)
                if (hasNew || !cssFile.exists()) {
                    GlobalScope.launch(Dispatchers.IO) {
                        FileOutputStream(cssFile).use { it.write(cssBytes) }
                    }
                }
            })
    }

}
