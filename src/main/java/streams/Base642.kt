package streams

internal object Base642 {

    /** Maps 6-bit values to ASCII character codes.  */
    private val STANDARD_ALPHABET =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toByteArray()

    /** Maps 6-bit values to the "url and filename safe" variant.  */
    private val URL_SAFE_ALPHABET =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".toByteArray()

    @JvmField
    val NO_FLAGS = 0

    /**
     * Encodes this byte array using the specified options.
     *
     * @param map map characters used in base64. Must be 64 characters
     * long, containing only ASCII characters.
     */
    @JvmStatic
    fun ByteArray.encode(
        map: ByteArray = STANDARD_ALPHABET
    ): String {
        val e = this
        // Every started group of 3 bytes yields 4 chars; 5 bytes gives (5+2)/3*4 = 8.
        val encoded = ByteArray((e.size + 2) / 3 * 4)

        // Only whole 3-byte groups are handled in the loop; 5 bytes gives end = 3.
        val end = e.size - e.size % 3
        var index = 0
        var o = 0
        while (index < end) {
            val byte0 = e[index++].toInt() and 0xff
            val byte1 = e[index++].toInt() and 0xff
            val byte2 = e[index++].toInt() and 0xff

            // Splits 24 bits into four 6-bit indexes into map, so map needs at least 64 entries.
            encoded[o++] = map[byte0 shr 2]
            encoded[o++] = map[byte0 and 0x3 shl 4 or (byte1 shr 4)]
            encoded[o++] = map[byte1 and 0xf shl 2 or (byte2 shr 6)]
            encoded[o++] = map[byte2 and 0x3f]
        }

        when (e.size - end) {
            // One leftover byte gives 12 bits: two chars, then two '=' pads.
            1 -> {
                val byte0 = e[index].toInt() and 0xff
                encoded[o++] = map[byte0 shr 2]
                encoded[o++] = map[byte0 and 0x3 shl 4]
                encoded[o++] = '='.toByte()
                encoded[o++] = '='.toByte()
            }
            // Two leftover bytes give 18 bits: three chars, then one '=' pad.
            2 -> {
                val byte0 = e[index++].toInt() and 0xff
                val byte1 = e[index].toInt() and 0xff
                encoded[o++] = map[byte0 shr 2]
                encoded[o++] = map[byte0 and 0x3 shl 4 or (byte1 shr 4)]
                encoded[o++] = map[byte1 and 0xf shl 2]
                encoded[o++] = '='.toByte()
            }
        }

        return String(encoded, Charsets.UTF_8)
    }

    @JvmStatic
    val urlSafeAlphabet: ByteArray
        get() {
            return URL_SAFE_ALPHABET
        }

}
