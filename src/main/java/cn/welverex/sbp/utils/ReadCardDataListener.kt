/*
 * Single-method callback through which received data is passed on as a string.
 */
package cn.welverex.sbp.utils

interface ReadCardDataListener {
    /**
     * 数据返回
     */
    fun receiverData(data: String)
}
