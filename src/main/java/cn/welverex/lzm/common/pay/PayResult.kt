package cn.welverex.lzm.common.pay

import cn.welverex.lzm.common.data.bean.PayParameters

/**
 * 支付结果
 */
interface PayResult {
    /**
     * @param code 默认为0
     */
    fun invoke(success: Boolean, parameters: PayParameters?, msg: String?, code: Int = 0)
}
