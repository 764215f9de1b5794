package cn.welverex.sbp.bean.home.patrol

/**
 * Sign-in method codes: NFC is 1, hand (manual) is 2, QR scan is 3.
 */
const val SIGN_TYPE_NFC = 1
const val SIGN_TYPE_HAND = 2
const val SIGN_TYPE_SCAN_QR = 3


/**
 * 计算传入集合的Size 返回结果
 *
 * @return 如果为null 返回：”0“ 否则：List.size.toString
 */
fun List<Patrol>?.getSafeCount():String{
    return this?.size?.let {
        "$it"
    } ?: "0"
}
