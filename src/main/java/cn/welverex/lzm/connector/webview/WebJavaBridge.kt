/*
 * Dispatches actions sent from page links: the JSON names an action and carries params, which
 * become either a banner-style jump or a share through ShareUtil.
 */
package cn.welverex.lzm.connector.webview

import android.content.Context

import cn.welverex.lzm.common.data.bean.BannerInfoEntity
import cn.welverex.lzm.common.util.gson
import cn.welverex.lzm.connector.route.RouterJumpUtil
import cn.welverex.lzm.connector.util.ShareUtil

import org.json.JSONObject

/**
 *    @desc  JS & Java 桥接
 */
object WebJavaBridge {

    private const val ACTION_JUMP = "jump"
    private const val ACTION_SHARE_WX = "wxShare"

    /**
     * 解析action
     */
    fun handleAction(context: Context?, actionDetailJson: String?) {
        // Malformed JSON or a missing action throws JSONException to the caller, which HtmlWebView
        // catches; unrecognised actions do nothing.
        val json = JSONObject(actionDetailJson)
        val action = json.getString("action")
        if (action == ACTION_JUMP) {
            val params = json.getJSONObject("params")
            // 跳转
            val bannerInfo = BannerInfoEntity()
            // jumpType and jumpId are required and throw if absent, while infoUrl falls back to an
            // empty string.
            bannerInfo.jumpType = params.getInt("jumpType")
            bannerInfo.jumpId = params.getInt("jumpId")
            bannerInfo.infoUrl = params.optString("infoUrl")
            // A null context throws here.
            RouterJumpUtil.onBannerJump(context!!, bannerInfo)
        } else if (action == ACTION_SHARE_WX) {
            val shareUtil = ShareUtil()
            shareUtil.regToWx(context)
            val params = json.getJSONObject("params")
            // The whole params object is mapped by gson onto WebShareContent, after regToWx has
            // run on the same ShareUtil.
            val webShareContent = gson.fromJson(params.toString(), WebShareContent::class.java)
            shareUtil.shareToWx(context, webShareContent)
        }
    }
}
