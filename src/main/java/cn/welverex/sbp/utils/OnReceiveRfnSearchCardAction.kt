/*
 * Handles a detected card. It pauses auto search if it is running, runs the read/write routine for
 * the card type, and stores the result in a caller-visible boolean ref. It then beeps according to
 * the outcome and restarts auto search.
 */
package cn.welverex.sbp.utils

import kotlin.jvm.internal.Ref

internal class OnReceiveRfnSearchCardAction(
    private val isReadWriteCardSuc: Ref.BooleanRef,
    private val cardType: Int
) : () -> Unit {

    override fun invoke() {
        try {
            if (BleUtil.bleNfcDevice?.isAutoSearchCard == true) {
                BleUtil.bleNfcDevice?.stoptAutoSearchCard()
                // Writing to the Ref lets the code that created this action read the outcome. If
                // the device is null, !! throws, and the catch below absorbs it.
                isReadWriteCardSuc.element = BleUtil.readWriteCardDemo(cardType, BleUtil.bleNfcDevice!!)
                BleUtil.startAutoSearchCard(BleUtil.bleNfcDevice)
            } else {
                isReadWriteCardSuc.element = BleUtil.readWriteCardDemo(cardType, BleUtil.bleNfcDevice!!)
                // When auto search was not running, the RF field is closed after the single read.
                BleUtil.bleNfcDevice?.closeRf()
            }

            if (isReadWriteCardSuc.element) {
                // Success and failure use different beep arguments, 50/50/3 and 100/100/2.
                BleUtil.bleNfcDevice?.openBeep(50, 50, 3)
            } else {
                BleUtil.bleNfcDevice?.openBeep(100, 100, 2)
            }
            // This restart runs in both branches, so after the first branch a start is requested
            // twice.
            BleUtil.startAutoSearchCard(BleUtil.bleNfcDevice)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
