package cn.welverex.lzm.common.pay

import androidx.fragment.app.FragmentActivity

import cn.welverex.lzm.common.data.bean.PayParameters

import java.lang.ref.WeakReference

/**
 * 支付策略
 */
interface PayStrategy {
    /**
     * 支付方法
     *
     * @param weakReference FragmentActivity
     * @param payParameters 支付参数
     * @param payResult 回调
     */
    fun payOrder(weakReference: WeakReference<FragmentActivity>, payParameters: PayParameters, payResult: PayResult)
}
