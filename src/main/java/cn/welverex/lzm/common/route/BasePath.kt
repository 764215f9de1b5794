/*
 * Holds route path strings for the shared error status and scan result pages, both under /base/.
 */
package cn.welverex.lzm.common.route

object BasePath {
    /**
     * 错误状态页
     */
    const val ERROR_STATUS_PAGE = "/base/ErrorStatusActivity"

    /**
     * 扫码入驻的扫描结果页
     */
    const val LAB_SCAN_QR_INVALID = "/base/ScanInvalidActivity"
}
