/*
 * Encodes strings to UTF-8 bytes with toBytes; decodeString returns an empty string for empty
 * input and otherwise decodes with the platform default charset.
 */
package app.calrazo.store.codec

class StringCodec : Codec<String>() {
    /** The string's UTF-8 bytes. */
    fun toBytes(value: String): ByteArray = value.toByteArray(Charsets.UTF_8)

    companion object {
        val codecLazy = lazy {
            StringCodec()
        }

        fun decodeString(byteArray: ByteArray): String {
            if (byteArray.isEmpty()) {
                return ""
            }
            codecLazy.value
            return String(byteArray)
        }
    }
}
