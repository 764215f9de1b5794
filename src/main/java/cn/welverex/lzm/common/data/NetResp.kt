/*
 * Wraps a server reply: message, code and data from the body, plus the HTTP status kept in
 * httpCode and an actionType for failures. fromJson builds an error-side instance from raw text
 * and never fills data. success() judges the HTTP status first and the body code second.
 */
package cn.welverex.lzm.common.data

import cn.welverex.lzm.common.util.AppUtils
import org.json.JSONObject

data class NetResp<T>(val message: String?,
                      val code: Int,
                      val data: T?,
                      /**
                       * 注意：这个字段并不是服务端返回的，内部使用的，用于区分http响应码
                       */
                      var httpCode: Int,
                      var actionType: Int = 0) {

    companion object {
        fun <T> fromJson(json: String?, respCode: Int?): NetResp<T> {
            // A null or empty body gives code -1; the network check only changes the message text.
            if (json.isNullOrEmpty()) {
                // 网络正常但此返回空说明服务端没有返回任何数据
                val msg = if (AppUtils.isNetworkConnected()) "数据请求失败" else "异常"
                return NetResp(msg, -1, null, respCode ?: -1)
            }
            return try {
                val json = JSONObject(json)
                NetResp(
                        json.optString("message") ?: "未知错误",
                        json.optInt("code"),
                        null,
                        respCode ?: -1,
                        json.optInt("actionType")
                )
            } catch (e: Exception) {
                // Unparseable JSON gives code -1 with SHOW_TOAST, so NetworkBoundResource toasts
                // the message.
                NetResp(
                        if (AppUtils.isNetworkConnected()) "数据请求失败" else "网络异常",
                        -1,
                        null,
                        respCode ?: -1,
                        FailureActionType.SHOW_TOAST
                )
            }

        }
    }

    fun success(): Boolean {
        return with(httpCode) {
            // Any 4xx or 5xx status fails whatever the body code is, and so does a negative status
            // such as the -1 fallback; for example 404 / 100 = 4.
            if (this / 100 == 4 || this / 100 == 5 || this < 0) {
                return false
            }
            this@NetResp.code == 0 || this@NetResp.code == 200 || this@NetResp.code == 201
        }

    }


}
