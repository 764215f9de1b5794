package cn.welverex.lzm.common.data.bean

/**
 * A row of assets/payment_method.json: the method's id (a PayType payCode), name and icon name.
 */
data class PaymentMethod(
    var id: Int = 0,
    var name: String? = null,
    var iconIdName: String? = null
)
