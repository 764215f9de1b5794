/*
 * Callback interface through which push events arrive with an integer type.
 */
package cn.welverex.lzm.connector.push.ali

interface AliPushObserver {

    fun aliPushNotify(type: Int)
}
