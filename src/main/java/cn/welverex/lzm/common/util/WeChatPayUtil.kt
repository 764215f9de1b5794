/*
 * Copies server-supplied payment parameters into a WeChat PayReq field by field. Only the
 * timestamp is converted, from its numeric form to a string.
 */
package cn.welverex.lzm.common.util

import cn.welverex.lzm.common.data.bean.PayParameters
import com.tencent.mm.opensdk.modelpay.PayReq
import kotlin.jvm.JvmStatic

/**
 * 微信支付
 */
object WeChatPayUtil {
    @JvmStatic
    fun buildReq(parameters: PayParameters): PayReq {
        val req = PayReq()
        req.appId = parameters.appid
        req.partnerId = parameters.partnerid
        req.prepayId = parameters.prepayid
        req.packageValue = parameters.pkg
        req.nonceStr = parameters.noncestr
        req.timeStamp = parameters.timestamp.toString()
        req.sign = parameters.sign
        return req
    }
}
