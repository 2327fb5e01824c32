package app.calrazo.store.codec

class StringCodec : Codec<String>() {
    companion object {
        val codecLazy = lazy {
            StringCodec()
        }

        /**
         * Empty input yields ""; otherwise the bytes decode as UTF-8.
         */
        fun decodeString(byteArray: ByteArray): String {
            if (byteArray.isEmpty()) {
                return ""
            }
            codecLazy.value
            return String(byteArray)
        }
    }
}
