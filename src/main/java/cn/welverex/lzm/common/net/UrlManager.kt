/*
 * Supplies the server and OSS storage addresses. The OSS domain is read from SpAccessor under
 * "ossDomain" and falls back to a constant. initOssDomain fills that key asynchronously from the
 * OSS token response. Until its callback stores a value, getOssDomain returns the default. The
 * base URL comes from the active ServerAddressModel address.
 */
package cn.welverex.lzm.common.net

import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.data.bean.OssToken
import cn.welverex.lzm.common.data.model.ServerAddressModel
import cn.welverex.lzm.common.util.OssUploader
import com.orhanobut.logger.Logger
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 服务器地址管理
 */
object UrlManager {
    private const val DEFAULT_OSS_DOMAIN = "http://storage.example/"

    //动态配置的oss地址
    fun getOssDomain() =
            SpAccessor.getString("ossDomain", "").let {
                // An empty stored value means it is not initialised yet, so the constant is used.
                if (it.isNotEmpty()) it else DEFAULT_OSS_DOMAIN
            }

    fun initOssDomain() {
        // Once a domain is stored, no request is made, so the stored value stays as it is.
        if (SpAccessor.getString("ossDomain", "").isNotEmpty())
            return
        OssUploader.getToken().enqueue(object : Callback<NetResp<OssToken>> {
            override fun onFailure(call: Call<NetResp<OssToken>>, t: Throwable) {
                Logger.e("oss地址初始化失败")
            }

            override fun onResponse(call: Call<NetResp<OssToken>>, response: Response<NetResp<OssToken>>) {
                try {
                    val temp = response.body()?.data
                    if (temp != null) {
                        var prefix = "http://"
                        var endPoint: String
                        val httpIndex = temp.endPoint.indexOf("http://")
                        val httpsIndex = temp.endPoint.indexOf("https://")
                        if (httpIndex >= 0) {
                            endPoint = temp.endPoint.replace("http://", "")
                        } else {
                            if (httpsIndex >= 0) {
                                prefix = "https://"
                                endPoint = temp.endPoint.replace("https://", "")
                            } else {
                                endPoint = temp.endPoint
                            }
                        }
                        val domain = prefix + temp.bucket + "." + endPoint + "/"
                        SpAccessor.put("ossDomain", domain)
                        Logger.i("oss地址初始化：$domain")
                    } else
                        Logger.e("oss地址初始化失败")
                } catch (e: Exception) {
                    // A parsing error only logs, leaving the key unset so a later call retries.
                    Logger.e("oss地址初始化失败")
                }
            }
        })
    }

    /**
     * 服务器接口地址
     */
    fun getBaseUrl(): String {
        return ServerAddressModel().getActiveAddress().url
    }

    /**
     * 获取后台商家地址
     */
    fun adminShopUrl(): String {
        // The path is appended after an extra "/" to the active base URL.
        return "${getBaseUrl()}/as/"
    }
}
