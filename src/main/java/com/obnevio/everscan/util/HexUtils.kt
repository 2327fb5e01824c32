/*
 * Converts bytes to uppercase hex text and uses that text to recognise scan-pen records by the two
 * bytes that follow their first 0xFF.
 */
package com.obnevio.everscan.util

import logging3.Timber as Logger

object HexUtils {
    // 16进制字符
    private val HEX_DIGITS = "0123456789ABCDEF".toByteArray()

    /**
     * byte[] 转换成16进制字符串
     *
     * @param byteArray byte[]
     * @return String
     */
    @JvmStatic
    fun toHexString(byteArray: ByteArray): String {
        // Each byte becomes two characters, high nibble first. Masking with 0xFF stops negative
        // bytes from sign extending, so byte -1 gives v = 255 and "FF"; an empty array gives an
        // empty string.
        val hexChars = ByteArray(byteArray.size * 2)
        var j = 0
        var v: Int = 0
        for (b in byteArray) {
            v = b.toInt() and 0xFF
            hexChars[j * 2] = HEX_DIGITS[v ushr 4 and 0x0F]
            hexChars[j * 2 + 1] = HEX_DIGITS[v and 0x0F]
            j++
        }
        return String(hexChars)
    }

    /**
     * 是不是扫描笔
     *
     * @param scanRecord byte[]
     * @return true是扫描笔
     */
    @JvmStatic
    fun isEverScanRecord(scanRecord: ByteArray): Boolean {
        val content = toHexString(scanRecord)
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "everscan isEverScan content = $content")
        }
        if (!scanRecord.contains(0xFF.toByte())) {
            return false
        }
        // Only the first 0xFF counts, and at most two bytes after it are read, cut off at the
        // array end. A record ending in 0xFF therefore gives "" and false, and only ...FF 31 01...
        // gives true.
        val index = scanRecord.indexOf(0xFF.toByte())
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "everscan index = $index")
        }
        var tmpStr = ""
        tmpStr = toHexString(
            (scanRecord.copyOfRange(index + 1, minOf(index + 3, scanRecord.size))))
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "everscan tmpStr = $tmpStr")
        }
        return tmpStr == "3101"
    }
}
