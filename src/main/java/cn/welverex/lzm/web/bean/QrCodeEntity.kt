package cn.welverex.lzm.web.bean

/**
 * The scan result handed back to the page as JSON: success, a message, and the scanned code.
 */
data class QrCodeEntity(
    var success: Boolean = false,
    var message: String? = null,
    var qrcode: String? = null
)
