/*
 * Encodes bytes as hex text and as big-endian numbers. Also builds command frames, each laid out
 * as the byte 0xA0, the command byte, a one-byte length, then an optional payload.
 */
package app.codec.bytes

import android.text.TextUtils

object ByteCodec {

    private val hexDigits by lazy { "0123456789ABCDEF".toByteArray() }

    fun bytesToLong(byteArray: ByteArray): Long {
        // Only lengths 1, 2, 4 and 8 are decoded, big-endian, and every other length, 6 included,
        // returns 0. For eight bytes, the top bit of the first byte becomes the sign. Example:
        // [0x01, 0x02] gives 258.
        if (byteArray.isEmpty() || byteArray.size > 1 && byteArray.size % 2 != 0 || byteArray.size > 8) return 0
        if (byteArray.size == 1) return (byteArray[0].toInt() and 0xFF).toLong()
        if (byteArray.size == 2) return ((byteArray[0].toInt() and 0xFF) shl 8 or (byteArray[1].toInt() and 0xFF)).toLong()
        if (byteArray.size == 4) return (((byteArray[0].toLong() and 0xFF) shl 24) or ((byteArray[1].toLong() and 0xFF) shl 16) or ((byteArray[2].toLong() and 0xFF) shl 8) or (byteArray[3].toLong() and 0xFF))
        if (byteArray.size == 8) return (((byteArray[0].toLong() and 0xFF) shl 56) or
                ((byteArray[1].toLong() and 0xFF) shl 48) or
                ((byteArray[2].toLong() and 0xFF) shl 40) or
                ((byteArray[3].toLong() and 0xFF) shl 32) or
                ((byteArray[4].toLong() and 0xFF) shl 24) or
                ((byteArray[5].toLong() and 0xFF) shl 16) or
                ((byteArray[6].toLong() and 0xFF) shl 8) or
                (byteArray[7].toLong() and 0xFF))
        return 0
    }

    fun toHexString(b: Byte): String {
        // Masking the sign-extended Int with 0xF keeps each nibble in 0..15, so byte -1 gives "FF"
        // and 0x0A gives "0A".
        val high = hexDigits[(b.toInt() shr 4) and 0xF].toChar()
        val low = hexDigits[b.toInt() and 0xF].toChar()
        val builder = StringBuilder(2)
        builder.append(high)
        builder.append(low)
        return builder.toString()
    }

    fun buildFrameWithParamAndTail(
        command: Byte, type: Byte, params: String
    ): ByteArray {
        // With empty params, the type byte is left out and the frame is three bytes with length 0.
        // Otherwise the length counts the type byte plus the UTF-8 payload and keeps only its low
        // 8 bits. Example: type 0x05 with "ab" gives A0 cmd 03 05 61 62.
        if (TextUtils.isEmpty(params)) {
            val bytes = ByteArray(3)
            bytes[0] = 0xA0.toByte()
            bytes[1] = command
            bytes[2] = 0x00
            return bytes
        } else {
            val content = params.toByteArray()
            val bytes = ByteArray(4 + content.size)
            bytes[0] = 0xA0.toByte()
            bytes[1] = command
            bytes[2] = (1 + content.size).toByte()
            bytes[3] = type
            System.arraycopy(content, 0, bytes, 4, content.size)
            return bytes
        }
    }

    fun buildFrameWithParam(command: Byte, params: String): ByteArray {
        val content = params.toByteArray()
        val bytes = ByteArray(3 + content.size)
        bytes[0] = 0xA0.toByte()
        bytes[1] = command
        // Unlike buildFrameWithParamAndTail, there is no type byte and the length covers only the
        // payload, so empty params give the same bytes as buildEmptyFrame.
        bytes[2] = content.size.toByte()
        System.arraycopy(content, 0, bytes, 3, content.size)
        return bytes
    }

    fun buildEmptyFrame(command: Byte): ByteArray {
        return byteArrayOf(0xA0.toByte(), command, 0x00)
    }

    fun buildFrameWithByte(command: Byte, value: Byte): ByteArray {
        return byteArrayOf(0xA0.toByte(), command, 0x01.toByte(), value)
    }
}
