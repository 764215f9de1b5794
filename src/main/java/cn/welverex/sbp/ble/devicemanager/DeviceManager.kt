/*
 * Holds the card-found listener that subclasses such as BleNfcDevice call when the reader finds a
 * card, and declares the callback interfaces that the reader's commands report through.
 */
package cn.welverex.sbp.ble.devicemanager

/**
 * Stand-in for the card reader's device manager: it reports to its listeners what the reader
 * answers. The reader protocol is not here; see [BleNfcDevice].
 */
open class DeviceManager {

    /**
     * 自动寻卡状态回调
     */
    interface onReceiveAutoSearchCardListener {
        fun onReceiveAutoSearchCard(isAutoSearchCard: Boolean)
    }

    /**
     * 寻到卡的回调: the reader found a card of [cardType] in its field.
     */
    interface onReceiveRfnSearchCardListener {
        fun onReceiveRfnSearchCard(cardType: Int)
    }

    /**
     * Volatile so that a listener set on one thread is seen by the thread that calls putCard.
     */
    @Volatile
    var mOnReceiveRfnSearchCardListener: onReceiveRfnSearchCardListener? = null
}
