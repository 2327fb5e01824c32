/*
 * Turns bytes into uppercase hex and checks whether the first 0xFF byte in a payload is followed
 * by two bytes that hex-encode to "3101". Each step is logged when logging is enabled.
 */
package app.scan

import logging3.Timber as Logger

object EverScanUtil {
    private val HEX_BYTES = "0123456789ABCDEF".toByteArray()

    fun toHex(bytes: ByteArray): String {
        val hex = ByteArray(bytes.size * 2);
        for ((i, byte) in bytes.withIndex()) {
            // toInt sign-extends negative bytes, so the high nibble is masked after the shift:
            // 0xAB gives -85, shifting gives 0xFFFFFFFA, and masking gives 0xA, which maps to 'A'.
            hex[2 * i] = HEX_BYTES[byte.toInt() shr 4 and 0x0f]
            hex[2 * i + 1] = HEX_BYTES[byte.toInt() and 0x0f]
        }
        return String(hex)
    }

    fun isEverScanPayload(bytes: ByteArray): Boolean {
        val contentHex = toHex(bytes)
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "everscan isEverScan content = $contentHex")
        }
        if (bytes.contains(0xFF.toByte())) {
            val index = bytes.indexOf(0xFF.toByte())
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "everscan index = $index")
            }
            // indexOf finds only the first 0xFF. minOf clamps the range at the array end, so a
            // 0xFF near the end gives fewer than two bytes and fails the check. For example, [10,
            // FF, 31, 01] gives index 1, copies bytes 2 to 3 and yields "3101".
            val tmpStr = toHex(bytes.copyOfRange(index + 1, minOf(index + 3, bytes.size)))
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "everscan tmpStr = $tmpStr")
            }
            if (tmpStr == "3101") return true
        }
        return false
    }

}
