/*
 * Callback a share dialog invokes once a platform share reports success.
 */
package cn.welverex.lzm.connector.common.dialog

interface ShareResultListener {

    fun success()

}
