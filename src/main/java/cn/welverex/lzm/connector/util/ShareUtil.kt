/*
 * Shares a web page to WeChat through the official open SDK. regToWx creates and registers the API
 * object, and it must come before shareToWx or unRegToWx, because both dereference api with !!.
 * Sharing first checks that WeChat is installed. Any thumbnail is downloaded on the IO dispatcher,
 * then the request is built and sent on the main thread.
 */
package cn.welverex.lzm.connector.util

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.widget.Toast
import androidx.core.graphics.drawable.toBitmap
import cn.welverex.lzm.common.pay.getWxAppId
import cn.welverex.lzm.common.util.AppUtils
import cn.welverex.lzm.common.util.UiUtils
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.webview.WebShareContent
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 分享工具
 */
class ShareUtil {

    companion object {
        /**
         * This sits in the companion, so it is shared by every ShareUtil instance. Each call to
         * regToWx overwrites it.
         */
        private var appId: String? = null

        fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
            val output = ByteArrayOutputStream()
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
            if (needRecycle)
                // Recycling is safe here because the bytes were already written to the stream.
                bmp.recycle()

            val result = output.toByteArray()
            try {
                output.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return result
        }

    }

    private var api: IWXAPI? = null

    /**
     * 注册微信
     */
    fun regToWx(context: Context?) {
        // Passing a null context throws at this point, before any API object is created.
        appId = getWxAppId(context!!)
        api = WXAPIFactory.createWXAPI(context, appId, true)
        api!!.registerApp(appId)
    }

    /**
     * 反注册
     */
    fun unRegToWx() {
        // This throws if regToWx has not been called first, or if the object is unregistered
        // twice.
        api!!.unregisterApp()
        api = null
    }

    fun shareToWx(context: Context?, shareContent: WebShareContent?) {
        if (shareContent == null)
            return
        // 判断是否安装微信
        if (!AppUtils.isPkgInstall(context, "com.tencent.mm")) {
            Toast.makeText(context, R.string.we_chat_not_install, Toast.LENGTH_SHORT).show()
            return
        }
        // An empty or null thumbUrl sends the share immediately, with no thumbnail.
        if (TextUtils.isEmpty(shareContent.thumbUrl)) { // 没有预览图直接分享
            shareToWx(shareContent, null)
        } else { // 下载图片再分享
            GlobalScope.launch(Dispatchers.IO) {
                // A failed download yields a null bitmap. The share is still sent, just without a
                // thumbnail.
                val bitmap = UiUtils.downloadImage(context!!, shareContent.thumbUrl)?.toBitmap()
                withContext(Dispatchers.Main) { shareToWx(shareContent, bitmap) }
            }
        }

    }

    private fun shareToWx(shareContent: WebShareContent, thumbBmp: Bitmap?) {
        val webpage = WXWebpageObject()
        webpage.webpageUrl = shareContent.shareUrl

        val msg = WXMediaMessage(webpage)
        msg.title = shareContent.title
        msg.description = shareContent.description
        if (thumbBmp != null) {
            // The bitmap is not recycled, because the caller's bitmap is left intact.
            msg.thumbData = bmpToByteArray(thumbBmp, false)
        }

        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("webpage")
        req.message = msg
        // WXSceneSession  为聊天界面    WXSceneTimeline为朋友圈   WXSceneFavorite为收藏
        req.scene = shareContent.scene
        api!!.sendReq(req)
    }

    private fun buildTransaction(type: String?): String {
        // For example, the type "webpage" gives "webpage" followed by the current millisecond
        // count. A null type gives just the millisecond count.
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }
}
