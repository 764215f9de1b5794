/*
 * String constants naming the two form attachment actions: view and download.
 */
package cn.welverex.lzm.connector.form

/**
 * Action name。
 */
object ActionName {
    const val VIEW: String = "view"
    const val DOWNLOAD: String = "download"
}
