package com.clj.fastble.utils

import com.evernote.android.edam.EdamEncoder

/**
 * Hex text of the bytes sent to and received from the BLE devices, for the logs: two lower-case
 * digits a byte, with a space between bytes when addSpace. Null data gives an empty text.
 */
object HexUtil {

    @JvmStatic
    fun formatHexString(data: ByteArray?, addSpace: Boolean): String =
        EdamEncoder.bytesToHex(data, addSpace)

    /** Two lower-case hex digits a byte, no spaces. */
    @JvmStatic
    fun toHexString(data: ByteArray): String = EdamEncoder.bytesToHex(data)

    /** The reverse of toHexString. */
    @JvmStatic
    fun hexToBytes(hex: String): ByteArray = EdamEncoder.hexToBytes(hex)
}
