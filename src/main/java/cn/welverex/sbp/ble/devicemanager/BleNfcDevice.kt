/*
 * Plays the NFC reader's side of the link as state behind a connection check. Every command first
 * calls checkConnected, which throws DeviceNoResponseException when the link is down and also
 * clears the search flag. The only state is that flag and the held card number. putCard stores a
 * card only while searching and then tells the listener inherited from DeviceManager.
 * readCardNumber returns that card until closeRf clears it, so a card is found only after
 * startAutoSearchCard.
 */
package cn.welverex.sbp.ble.devicemanager

import cn.welverex.sbp.ble.exception.DeviceNoResponseException

/**
 * Stand-in for the BLE NFC card reader's protocol (a device, which no registry serves). The BLE
 * link itself is Android's (see BleManager); what the reader says over it is played here: it
 * answers commands while [isConnected] says the link is up and throws
 * [DeviceNoResponseException] otherwise, and it finds a card only when a test or run hands one
 * in through [putCard]. It never makes up a card number.
 */
class BleNfcDevice(private val isConnected: () -> Boolean) : DeviceManager() {

    /** 是否正在自动寻卡 */
    @Volatile
    var isAutoSearchCard: Boolean = false
        /**
         * Written only by the two search commands and by checkConnected, so the flag can never be
         * turned on while the link is down.
         */
        private set

    /** The number of the card in the reader's field, until the field is closed. */
    @Volatile
    private var cardInField: String? = null

    /**
     * 开启自动寻卡; [delay] and [cardType] are the reader's search interval and card kind.
     */
    fun startAutoSearchCard(delay: Byte, cardType: Byte): Boolean {
        // The connection check comes first, so a failed start throws and leaves the flag false.
        checkConnected()
        isAutoSearchCard = true
        return true
    }

    /**
     * 关闭自动寻卡; the [listener] hears the state the reader is left in.
     */
    fun stoptAutoSearchCard(listener: onReceiveAutoSearchCardListener? = null): Boolean {
        checkConnected()
        isAutoSearchCard = false
        // The listener is told false only after the flag is cleared, so a listener that reads
        // isAutoSearchCard sees the new state.
        listener?.onReceiveAutoSearchCard(false)
        return true
    }

    /**
     * 关闭射频场: the card read is dropped.
     */
    fun closeRf(): Boolean {
        checkConnected()
        cardInField = null
        return true
    }

    /**
     * 蜂鸣: [onMs] on, [offMs] off, [times] times. The stand-in has no buzzer.
     */
    fun openBeep(onMs: Int, offMs: Int, times: Int): Boolean {
        checkConnected()
        return true
    }

    /**
     * 读卡号: the number of the card in the field, or null when there is none.
     */
    fun readCardNumber(): String? {
        checkConnected()
        return cardInField
    }

    /**
     * Hook for tests and runs: a card with [cardNumber] is held to the reader. It is found only
     * while the reader is connected and searching; then the number stays readable until
     * [closeRf] and the reader's card listener hears of it. Returns whether it was found.
     */
    fun putCard(cardNumber: String, cardType: Int = CARD_TYPE_ISO14443_A): Boolean {
        // Both conditions must hold; for example, after stoptAutoSearchCard this returns false and
        // any earlier card stays as it was.
        if (!isConnected() || !isAutoSearchCard) return false
        cardInField = cardNumber
        // The number is stored before the listener runs, so readCardNumber called from the
        // callback already returns it.
        mOnReceiveRfnSearchCardListener?.onReceiveRfnSearchCard(cardType)
        return true
    }

    private fun checkConnected() {
        if (!isConnected()) {
            // The search flag is dropped on every failed command, so after the link comes back the
            // search must be started again before putCard finds anything.
            isAutoSearchCard = false
            throw DeviceNoResponseException("读卡器未连接")
        }
    }

    companion object {
        const val CARD_TYPE_ISO14443_A = 0x07
    }
}
