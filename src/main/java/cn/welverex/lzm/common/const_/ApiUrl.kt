/*
 * Holds relative endpoint paths as constants; the {md5Key} segment in SCAN_ROUTER is a path
 * placeholder substituted per request.
 */
package cn.welverex.lzm.common.const_

object ApiUrl {

    const val ACT_INFOS = "business/v2/act/infos"

    /**
     * 扫描路由器二维码
     */
    const val SCAN_ROUTER = "business/v1/server/routers/{md5Key}"
    /**
     * 发现
     */
    const val DISCOVERY_LIST = "business/v2/info/discoveries"

    /**
     * 获取OSS上传token
     */
    const val ossToken = "business/v1/oss/tokens"

}
