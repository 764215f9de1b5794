/*
 * Pulls NDEF messages out of an NFC dispatch intent. It first checks that the action is one of the
 * three NFC discovery actions. It prefers the messages carried in the intent and falls back to the
 * cached NDEF message of the intent's tag.
 */
package cn.welverex.sbp.nfc

import android.content.Intent
import android.nfc.NdefMessage
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.Ndef

/**
 * 手机 NFC 工具
 */
object NfcUtil {

    /**
     * The NDEF messages of the tag an NFC [intent] carries, or null when the intent is not an NFC
     * one or its tag holds no NDEF message.
     */
    fun getNdefMsg(intent: Intent): Array<NdefMessage>? {
        val action = intent.action
        if (action != NfcAdapter.ACTION_NDEF_DISCOVERED
                && action != NfcAdapter.ACTION_TECH_DISCOVERED
                && action != NfcAdapter.ACTION_TAG_DISCOVERED) {
            // Any other action returns null, even if the intent happens to carry NFC extras.
            return null
        }
        @Suppress("DEPRECATION")
        val messages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)
                ?.filterIsInstance<NdefMessage>()
        // filterIsInstance drops any parcelable that is not an NdefMessage, and an empty result
        // falls through to the tag.
        if (!messages.isNullOrEmpty()) return messages.toTypedArray()

        // Dispatch of a tech or tag intent may leave the messages out; the tag still has them.
        @Suppress("DEPRECATION")
        val tag = intent.getParcelableExtra<Tag>(NfcAdapter.EXTRA_TAG) ?: return null
        // Ndef.get is null for a tag without NDEF support, and cachedNdefMessage is the message
        // read at discovery, so no tag I/O happens here.
        val message = Ndef.get(tag)?.cachedNdefMessage ?: return null
        return arrayOf(message)
    }
}
