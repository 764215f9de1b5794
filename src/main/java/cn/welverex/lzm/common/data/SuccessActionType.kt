/*
 * Integer codes for the default action after a request succeeds.
 */
package cn.welverex.lzm.common.data

/**
 * 接口请求成功后默认处理action
 */
object SuccessActionType {
    const val NOTHING = 0
    const val SHOW_TOAST = 1
}
