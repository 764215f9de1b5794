/*
 * Carries payment fields as mutable properties filled by Gson; every field defaults to null except
 * timestamp, which starts at zero.
 */
package cn.welverex.lzm.common.data.bean

import com.google.gson.annotations.SerializedName

class PayParameters() {

    companion object {
        /**
         * Codes are strings, so they compare directly with the String paytype field.
         */
        const val PAY_WX = "10"
        const val PAY_ZFB = "20"
    }

    var appid: String? = null
    var noncestr: String? = null

    /**
     * The JSON key package is a hard Kotlin keyword, so Gson maps it onto pkg instead.
     */
    @SerializedName("package")
    var pkg: String? = null
    var partnerid: String? = null
    var prepayid: String? = null
    var sign: String? = null
    var timestamp: Long = 0

    var orderSn: String? = null
    var jumpUrl: String? = null
    var paytype: String? = null

    /**
     * Sets only sign and leaves the other fields at their defaults.
     */
    constructor(sign: String?) : this() {
        this.sign = sign
    }
}
