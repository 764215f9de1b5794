/*
 * Mutable message that holds a payment errCode, which is zero unless set.
 */
package cn.welverex.lzm.common.event

class WeChatPayMsg {
    var errCode: Int = 0
}
