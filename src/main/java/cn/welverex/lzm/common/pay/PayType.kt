/*
 * Payment channels, each with the numeric code that dialog ids are matched against.
 */
package cn.welverex.lzm.common.pay

enum class PayType(var payCode: Int) {
    // 支付宝
    A_LI(20),
    // 微信
    WE_CHAT(10)
}
