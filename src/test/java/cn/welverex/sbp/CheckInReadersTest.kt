/*
 * Checks the two readers that patrol check-in uses, with no hardware. An NFC intent carrying NDEF
 * text records is parsed into one code. A BLE reader, connected through Robolectric's Bluetooth
 * shadows, passes a card number to registered listeners only while auto-search is on.
 */
package cn.welverex.sbp

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.os.Looper
import android.os.Parcelable
import cn.welverex.sbp.nfc.NdefMessageParser
import cn.welverex.sbp.nfc.NfcUtil
import cn.welverex.sbp.utils.BleUtil
import cn.welverex.sbp.utils.ReadCardDataListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * What patrol check-in reads: the code of a phone NFC tag, and the card number a connected BLE
 * reader reads.
 */
@RunWith(RobolectricTestRunner::class)
class CheckInReadersTest {

    @Test
    fun anNfcTagsTextRecordsAreItsCode() {
        // Two text records in different languages; the code is their texts joined in order, so
        // "P-" and "0017" give "P-0017".
        val message = NdefMessage(NdefRecord.createTextRecord("zh", "P-"), NdefRecord.createTextRecord("en", "0017"))
        val intent = Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, arrayOf<Parcelable>(message))

        val messages = NfcUtil.getNdefMsg(intent)!!
        assertEquals("P-0017", NdefMessageParser.parse(messages[0]).joinToString("") { it.viewText })
        // An intent with no NDEF extra gives null rather than an empty array.
        assertNull(NfcUtil.getNdefMsg(Intent(Intent.ACTION_VIEW)))
    }

    @Test
    fun aConnectedReaderHandsTheCardHeldToItToTheListeners() {
        val adapter = Host.app.getSystemService(BluetoothManager::class.java).adapter
        // The shadow adapter is enabled before binding, so the service sees Bluetooth already on.
        shadowOf(adapter).setEnabled(true)
        BleUtil.bindService(Host.app)
        val read = mutableListOf<String>()
        BleUtil.addReadCardListener(object : ReadCardDataListener {
            override fun receiverData(data: String) {
                read.add(data)
            }
        })

        BleUtil.connect("00:11:22:33:44:55")
        // Simulates the GATT link coming up for the address just connected; the main looper is
        // then idled so the callback runs before the checks.
        shadowOf(adapter.getRemoteDevice("00:11:22:33:44:55"))
                .simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(BleUtil.isConnectBleNfcDevice())
        assertEquals(listOf("00:11:22:33:44:55"), BleUtil.getBondedDevices().map { it.address })

        // With auto-search stopped, a presented card is refused and reaches no listener. Once
        // auto-search restarts, the same card is taken, delivered once and kept as readCardNumber.
        BleUtil.stopAutoSearchCard()
        assertFalse(BleUtil.bleNfcDevice!!.putCard("A1B2C3D4"))
        BleUtil.startAutoSearchCard(BleUtil.bleNfcDevice)
        assertTrue(BleUtil.bleNfcDevice!!.putCard("A1B2C3D4"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("A1B2C3D4"), read)
        assertEquals("A1B2C3D4", BleUtil.readCardNumber)
    }
}
