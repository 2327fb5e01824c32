package app.calrazo.store.util

/**
 * Byte helpers for the pen's protocol, which sends numbers big-endian (as FirmwareUpgrader writes them).
 */
object ByteUtils {
    /**
     * Reads all bytes as one unsigned big-endian number: 01 02 gives 258, 00 00 01 00 gives 256.
     */
    fun bytesToLong(bytes: ByteArray): Long {
        var result = 0L
        for (b in bytes) {
            result = (result shl 8) or (b.toLong() and 0xFF)
        }
        return result
    }
}
