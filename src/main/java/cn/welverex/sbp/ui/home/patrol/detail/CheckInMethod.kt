/*
 * Declares four check-in methods as enum constants.
 */
package cn.welverex.sbp.ui.home.patrol.detail

enum class CheckInMethod {
    NFC_BLE, QR, HAND, BLE;
}
