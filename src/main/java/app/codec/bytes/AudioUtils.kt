/*
 * Converts 16-bit audio samples to and from little-endian byte pairs, and renames recording files
 * whose names are timestamps into a prefixed form with an underscore split.
 */
package app.codec.bytes

import logging3.Timber as Logger
import java.text.SimpleDateFormat

object AudioUtils {

    /**
     * Strips every ".suffix" from the name and parses the rest as yyyyMMddHHmmss, then formats it
     * again in the default time zone. A name of digits YYYYMMDDhhmmss comes back as the fixed
     * prefix, a space, YYYYMMDD_hhmmss and .suffix. Any failure is logged and the input is
     * returned unchanged.
     */
    fun fixFileName(fileName: String, suffix: String): String {
        try {
            val pureFileName = fileName.replace(".$suffix", "")
            val time = SimpleDateFormat("yyyyMMddHHmmss").parse(pureFileName)
            val realName = "EverREC ${
                SimpleDateFormat("yyyyMMdd_HHmmss").format(time)
            }.$suffix"
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[EVER_PIN] - fix real time file name:$realName")
            }
            return realName
        } catch (error: Exception) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "[EVER_PIN] - fix calrazo audio file name error:${error.message}")
            }
        }
        return fileName
    }

    fun bytesToShorts(bytes: ByteArray): ShortArray {
        // An odd-length input drops its last byte, and each sample takes its low byte first, so
        // [0x34, 0x12] gives 0x1234 and [0xFF, 0xFF] gives -1.
        val size = bytes.size shr 1
        val shorts = ShortArray(size)
        repeat(size) {
            shorts[it] = ((bytes[it * 2].toInt() and 0xFF or (bytes[it * 2 + 1].toInt() and 0xFF shl 8)).toShort())
        }
        return shorts
    }

    /** The reverse of bytesToShorts: each sample as two little-endian bytes. */
    fun shortsToBytes(shorts: ShortArray): ByteArray {
        val bytes = ByteArray(shorts.size * 2)
        shorts.forEachIndexed { i, s ->
            bytes[i * 2] = (s.toInt() and 0xFF).toByte()
            bytes[i * 2 + 1] = (s.toInt() shr 8 and 0xFF).toByte()
        }
        return bytes
    }
}
