/*
 * Turns scanned text back into plain text: it Base64-decodes the text and deciphers the bytes with
 * a DES key built from a string resource. Every failure along the way becomes null.
 */
package cn.welverex.sbp.utils

import android.util.Base64

import cn.welverex.lzm.common.BaseApp
import cn.welverex.sbp.R

import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec

/**
 * Decrypts the content of a patrol-point QR code read offline: Base64 text enciphered with DES
 * (ECB, PKCS5 padding) under the key set in R.string.patrol_qr_des_key.
 */
object DesUtils {

    /**
     * The plain text, or null when there is no data or key, or the data does not decrypt under
     * the key.
     */
    fun decrypt(data: String?): String? {
        if (data.isNullOrEmpty()) return null
        val key = BaseApp.instance().getString(R.string.patrol_qr_des_key)
        if (key.isEmpty()) return null
        return try {
            // DESKeySpec uses the first 8 bytes of the key and throws for a shorter key, which the
            // catch turns into null.
            val secretKey = SecretKeyFactory.getInstance("DES").generateSecret(DESKeySpec(key.toByteArray()))
            val cipher = Cipher.getInstance("DES/ECB/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, secretKey)
            // Invalid Base64, a wrong key or bad padding throw here. The resulting bytes are read
            // with the platform's default charset.
            String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)))
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
