/*
 * Turns NDEF messages into display text, one ParsedNdefRecord per record. parseRecord tries, in
 * order, a well-known text record, then any record that NdefRecord.toUri recognises, then the raw
 * payload as UTF-8. Every record therefore yields some text and none is dropped.
 */
package cn.welverex.sbp.nfc

import android.nfc.NdefMessage
import android.nfc.NdefRecord
import java.nio.charset.Charset
import java.util.Arrays

/**
 * NDEF 消息解析: each record becomes the text it shows, so a tag's code is the text of its
 * records.
 */
object NdefMessageParser {

    /**
     * One parsed record per record of [message], in order.
     */
    fun parse(message: NdefMessage): List<ParsedNdefRecord> = message.records.map { parseRecord(it) }

    /**
     * A text record gives its text, a URI record its URI; any other record its payload read as
     * UTF-8.
     */
    fun parseRecord(record: NdefRecord): ParsedNdefRecord {
        if (isTextRecord(record)) return ParsedNdefRecord(parseText(record.payload))
        // toUri returns null for records that are not URI-like, and those fall through to the raw
        // payload.
        record.toUri()?.let { return ParsedNdefRecord(it.toString()) }
        return ParsedNdefRecord(String(record.payload, Charsets.UTF_8))
    }

    private fun isTextRecord(record: NdefRecord): Boolean =
            record.tnf == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.type, NdefRecord.RTD_TEXT)

    /**
     * The text of a text record's payload: a status byte (bit 7 set for UTF-16, the low six bits
     * the length of the language code), the language code, then the text.
     */
    private fun parseText(payload: ByteArray): String {
        if (payload.isEmpty()) return ""
        val status = payload[0].toInt()
        // Bit 7 of the status byte picks the charset; for example, status 0x02 has bit 7 clear, so
        // the text is UTF-8.
        val charset: Charset = if (status and 0x80 == 0) Charsets.UTF_8 else Charsets.UTF_16
        // The low six bits give the language-code length, so status 0x02 with "en" means the text
        // starts at index 3.
        val languageLength = status and 0x3F
        val start = 1 + languageLength
        // A length byte that runs past the payload gives "" instead of throwing; start equal to
        // the size also gives "".
        if (start > payload.size) return ""
        return String(payload, start, payload.size - start, charset)
    }
}

/**
 * 解析后的 NDEF 记录
 */
class ParsedNdefRecord(val viewText: String)
