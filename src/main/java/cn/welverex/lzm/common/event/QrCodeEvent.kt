/*
 * Event object that carries the codeContent string of a QR code.
 */
package cn.welverex.lzm.common.event

data class QrCodeEvent(val codeContent: String)
