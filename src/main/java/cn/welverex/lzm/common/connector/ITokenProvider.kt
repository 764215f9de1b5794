/*
 * Declares the router-provided token contract for reading, saving and refreshing the token, the
 * client type, and URLs exempt from refresh.
 */
package cn.welverex.lzm.common.connector

import com.alibaba.android.arouter.facade.template.IProvider

interface ITokenProvider : IProvider {
    /**
     * 刷新token
     */
    fun refreshToken(): Triple<Int, String, String?>

    /**
     * token 持久化层接口
     */
    fun saveToken(token: String?)

    /**
     * 无须刷新token的api请求地址
     */
    fun ignoreUrls(): Array<String>

    fun clientType(): String

    /**
     * 获取token
     */
    fun getToken(): String?
}
