/*
 * Formats one byte as two uppercase hex characters, high nibble first, using a lazily built digit
 * table.
 */
package com.obnevio.calrazo.util

private val HEX_DIGITS: ByteArray by lazy{
    "0123456789ABCDEF".toByteArray()
}

fun byteToHex(b: Byte): String {
    val buf: ByteArray = ByteArray(2)
    // Example: byte -1 sign-extends to -1, shr 4 keeps it -1, and masking with 0x0f gives index
    // 15, so the result is "FF".
    buf[0] = HEX_DIGITS[b.toInt() shr 4 and 0x0f]
    buf[1] = HEX_DIGITS[b.toInt() and 0x0f]
    return String(buf)
}

const val ZERO = 0x00
