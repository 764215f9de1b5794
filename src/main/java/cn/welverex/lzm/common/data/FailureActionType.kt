/*
 * Failure action codes: 1 is a close-page bit, tested separately from the even codes through the
 * 0xFE mask.
 */
package cn.welverex.lzm.common.data

/**
 * 请求失败的响应action type
 */
object FailureActionType {

    const val CLOSE_CURRENT_PAGE = 1

    const val SHOW_TOAST = 2

    const val SHOW_DIALOG = 4

    const val GO_UPDATE_PAGE = 6

    const val GO_RESOURCE_NOT_FOUND = 8

    const val GO_SERVICE_MAINTAIN = 10

}
